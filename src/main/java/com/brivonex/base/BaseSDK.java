package com.brivonex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Lifecycle of an SDK module: the host Activity forwards its own lifecycle to it.
 */
public interface BaseSDK {
    void init(Context mContext);

    void appOnCreate(Application application);

    void onCreate(Activity activity);

    void onStart(Activity mContext);

    void onResume(Activity mContext);

    void onPause(Activity mContext);

    void onDestroy(Activity mContext);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
