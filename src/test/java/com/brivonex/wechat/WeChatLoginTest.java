/*
 * Tests WeChat login end to end: ThirdSDK.doLogin, the OpenSDK request intent, a hand-built WeChat
 * answer delivered to WXEntryActivity, and a local OAuth server. It then checks that the stored
 * user info becomes exactly one callback on the launcher's next resume. It also covers the toast
 * shown when WeChat is missing, and stored info that lacks a key being dropped.
 */
package com.brivonex.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.brivonex.MainActivity;
import com.brivonex.stubs.WxOAuthServer;
import com.brivonex.trackingiosdk.IDDefine;
import com.brivonex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat login through MainActivity, ThirdSDK, the real OpenSDK and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before the activity starts, because ThirdSDK is set up from MainActivity's onCreate.
        IDDefine.WxAppId = "wx0123456789";
        // ThirdSDK is a shared singleton, so its callback is cleared to keep one test's login from
        // reaching another test's list.
        ThirdSDK.getInstance().mLoginCallback = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void login() {
        // Each result is recorded as one "code result" string, so a whole callback compares in a
        // single assertion.
        ThirdSDK.getInstance().doLogin((code, result) -> results.add(code + " " + result));
    }

    private SharedPreferences userInfo() {
        return activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutWeChatLoginShowsAToastAndSendsNothing() {
        // No com.tencent.mm package is installed, so the login ends at a toast and starts no
        // activity.
        login();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatsAnswerReachesTheCallbackOnResumeOnce() throws Exception {
        // Installing a package named com.tencent.mm makes the OpenSDK treat WeChat as present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        JSONObject user = new JSONObject().put("openid", "o-1").put("unionid", "u-1")
                .put("nickname", "Mei").put("headimgurl", "h.png");
        // Built with the code, token and user this flow should see; pointing WxApiUrl at it sends
        // WXEntryActivity's two GETs there.
        WxOAuthServer server = new WxOAuthServer("code-1", "token-1", user);
        IDDefine.WxApiUrl = server.url();
        try {
            login();
            // The request to WeChat is the next started activity; its extras rebuild the SendAuth
            // request, which must ask for the snsapi_userinfo scope.
            Intent request = shadowOf(activity).getNextStartedActivity();
            SendAuth.Req req = new SendAuth.Req(request.getExtras());
            assertEquals("snsapi_userinfo", req.scope);

            // WeChat's answer is built by hand with code-1 and the request's state, then sent to
            // this app through MMessageActV2, which yields the intent that starts WXEntryActivity.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "code-1";
            resp.state = req.state;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = activity.getPackageName();
            args.bundle = bundle;
            MMessageActV2.send(activity.getApplication(), args);
            Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            // Up to 100 rounds of 50 ms, about five seconds, each idling the main looper so the
            // finish posted by the worker thread can run.
            for (int i = 0; i < 100 && !entry.isFinishing(); i++) { // the user's info is fetched off the main thread
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(entry.isFinishing());
        } finally {
            server.stop();
        }

        // The resume reads the stored info: the callback gets code 1 and the user fields, plus
        // empty imei, oaid, idfa and userid.
        controller.pause().resume();
        assertEquals(List.of("1 {\"nickname\":\"Mei\",\"headimgurl\":\"h.png\",\"openid\":\"o-1\",\"unionid\":\"u-1\","
                + "\"imei\":\"\",\"oaid\":\"\",\"idfa\":\"\",\"userid\":\"\"}"), results);
        // A second resume calls nothing more, so the stored answer is used only once.
        controller.pause().resume();
        assertEquals(1, results.size());
    }

    @Test
    public void aStoredAnswerMissingAKeyCallsNothingAndIsCleared() {
        ThirdSDK.getInstance().mLoginCallback = (code, result) -> results.add(code + " " + result);
        // Stored info without unionid calls no callback on resume, and the stored value is cleared
        // to an empty string.
        userInfo().edit().putString("responseInfo", "{\"nickname\":\"Mei\",\"headimgurl\":\"h\",\"openid\":\"o\"}").commit();
        controller.pause().resume();
        assertTrue(results.isEmpty());
        assertEquals("", userInfo().getString("responseInfo", ""));
    }
}
