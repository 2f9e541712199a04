package com.brivonex.trackingiosdk;

/**
 * Static holder for app-wide strings; all but WxApiUrl stay empty until assigned.
 */
public class IDDefine {
    private static IDDefine _instance;
    public static IDDefine getInstance(){ if(_instance == null){ _instance = new IDDefine();} return _instance;}

    public static String APPID = "";

    public static String GameReport = "";

    public static String WxAppId = "";

    public static String WxAppSecret = "";

    /** WeChat's API address; tests point it at a loopback stand-in. */
    public static String WxApiUrl = "https://api.weixin.qq.com";

    public static String getGameReport() {
        return GameReport;
    }

    public static void setGameReport(String gameReport) {
        GameReport = gameReport;
    }
}
