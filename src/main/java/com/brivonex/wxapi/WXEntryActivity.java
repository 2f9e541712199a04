/*
 * Receives WeChat's answer intent through the OpenSDK. For a granted login, it trades the code for
 * an access token and openid, then fetches the user info with them on a worker thread. It stores
 * the raw JSON in preferences and then finishes. Any request, and any other answer, finishes the
 * activity at once.
 */
package com.brivonex.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brivonex.trackingiosdk.IDDefine;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * WeChat calls this back with its answer. After a granted login it fetches the user's info and
 * stores it as "responseInfo" in the "userInfo" preferences, where ThirdSDK.onResume reads it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "ricardo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls onReq or onResp on this activity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, IDDefine.WxAppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful login answer goes on; a share answer, or a cancelled or denied login,
        // is logged with its error code and closes the activity.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Log.d(TAG, "onResp: " + resp.errCode);
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        // Both GETs block, so they run off the main thread, and the activity stays open until they
        // end.
        new Thread(() -> {
            try {
                // The token reply must hold access_token and openid; if either is missing,
                // getString throws, the catch logs it, and nothing is stored.
                JSONObject token = new JSONObject(get("/sns/oauth2/access_token?appid=" + IDDefine.WxAppId
                        + "&secret=" + IDDefine.WxAppSecret + "&code=" + code + "&grant_type=authorization_code"));
                String userInfo = get("/sns/userinfo?access_token=" + token.getString("access_token")
                        + "&openid=" + token.getString("openid"));
                // commit writes before finish runs, so the value is already stored when the
                // launcher resumes and reads it.
                getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                        .putString("responseInfo", userInfo).commit();
            } catch (Exception e) {
                Log.d(TAG, "login failed: " + e);
            }
            // Posted to the UI thread and reached whether the fetch succeeded or failed, so the
            // activity always closes.
            runOnUiThread(this::finish);
        }).start();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(IDDefine.WxApiUrl + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws instead.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
