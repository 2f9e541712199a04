package com.brivonex;

import android.app.Activity;
import android.os.Bundle;

import com.brivonex.wechat.ThirdSDK;

/**
 * The launcher: holds the native ad container (R.id.ad_container) and forwards its lifecycle to
 * ThirdSDK.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ThirdSDK.getInstance().init(this);
        ThirdSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdSDK.getInstance().onResume(this);
    }
}
