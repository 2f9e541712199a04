package com.brivonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brivonex.wechat.ThirdSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher comes up and sets ThirdSDK going. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndForwardsItsLifecycleToThirdSDK() {
        List<Integer> codes = new ArrayList<>();
        ThirdSDK.getInstance().mLoginCallback = (code, result) -> codes.add(code);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.ad_container));
        // onCreate gave ThirdSDK this activity, and onResume reached it: no stored login, so -1.
        assertEquals(List.of(-1), codes);
    }
}
