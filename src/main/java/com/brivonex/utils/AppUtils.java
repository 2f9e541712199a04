package com.brivonex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AppUtils {
    private static AppUtils _instance;
    public static AppUtils getInstance(){ if(_instance == null){ _instance = new AppUtils();} return _instance;}

    /** No OAID provider is joined, so it stays null. */
    private String oaid;

    /** type 0: screen width in px; any other type: screen height in px. */
    public int getScreenSize(Activity activity, int type) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return type == 0 ? metrics.widthPixels : metrics.heightPixels;
    }

    public String getOAID() {
        return oaid;
    }
}
