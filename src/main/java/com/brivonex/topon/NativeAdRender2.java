/*
 * Turns a loaded ad's material into a view: createView inflates the native_ad layout through the
 * held Activity's inflater, and renderAdView then fills that view's title and description from the
 * ad.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.brivonex.R;

/**
 * Lays out a native ad as its title above its description.
 */
public class NativeAdRender2 implements ATNativeAdRenderer<CustomNativeAd> {

    private final Activity mActivity;

    public NativeAdRender2(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        return mActivity.getLayoutInflater().inflate(R.layout.native_ad, null);
    }

    /**
     * Expects the view createView made, since both text views are looked up inside it; any other
     * view gives null lookups and setText throws.
     */
    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.native_ad_desc)).setText(ad.getDescriptionText());
    }
}
