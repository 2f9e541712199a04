/*
 * Connects the app's account layer to the WeChat OpenSDK for login and sharing. onCreate must run
 * before doLogin or doShare, because it creates and registers the IWXAPI handle they send requests
 * through. Login takes two steps: doLogin stores the callback and sends an authorization request.
 * The next onResume then reads a stored response from the userInfo preferences, reports it to the
 * callback with code 1 or -1, and clears it. doShare parses a JSON spec and dispatches to one of
 * three share builders, and each builder picks chat or timeline by the same rule.
 */
package com.brivonex.wechat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brivonex.base.AccountSDK;
import com.brivonex.base.BaseSDK;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.trackingiosdk.IDDefine;
import com.brivonex.utils.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK implements BaseSDK, AccountSDK {

    private static final String TAG = "ricardo";
    private Activity mActivity = null;
    /**
     * Profile fields, filled in onResume from the stored response.
     */
    private String openid,unionid,nickname,userid,headimgurl;

    private static ThirdSDK _instance;
    /**
     * Lazily creates the single shared instance.
     */
    public static ThirdSDK getInstance(){
        if(_instance == null){
            _instance = new ThirdSDK();
        }
        return _instance;
    }
    //登陆监听函数
    public LLWApi.LLWCallback mLoginCallback;

    @Override
    public void init(Context context) {

        // The context must be an Activity for this cast to succeed. onCreate later overwrites
        // mActivity with its own argument.
        mActivity = (Activity)context;
    }

    @Override
    public void appOnCreate(Application application) {

    }

    //微信登陆
    @Override
    public void doLogin(LLWApi.LLWCallback loginCallback) {

        // Kept until onResume reports a result and sets it to null.
        mLoginCallback = loginCallback;

        Log.d(TAG, "doLogin: wechat" + mLoginCallback.toString());

        // Without the WeChat app, only a toast is shown. The callback stays pending, so a later
        // onResume with no stored response reports -1 to it.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests access to the user's profile. The state value goes out with
            // the request and comes back in the response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }



    @Override
    public void doPay(LLWApi.LLWCallback callback) {

    }

    public Dialog mShareDialog;

    @Override
    public void onResume(Activity activity) {



        // The stored response and the user id are read from two separate preference files.
        SharedPreferences userInfoPreferences = mActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String responseInfo = userInfoPreferences.getString("responseInfo","");


        SharedPreferences userIdPreferences = mActivity.getSharedPreferences("userId", Context.MODE_PRIVATE);
        String user_id = userIdPreferences.getString("userid", "");

        if(!responseInfo.isEmpty()){


            try {
                JSONObject json = new JSONObject(responseInfo);
                Log.d(TAG, "onResume: " + responseInfo);

                // getString throws if any of these four keys is missing. That skips the callback,
                // but the stored response is still cleared below.
                nickname = json.getString("nickname");
                headimgurl = json.getString("headimgurl");
                openid = json.getString("openid");
                unionid = json.getString("unionid");
                // imei is optional and defaults to empty. It is sent under both the imei and the
                // idfa keys.
                String imei = json.optString("imei","");
                userid = user_id;
                if(userid == null){
                    userid = "";
                }
                if(imei == null){
                    imei = "";
                }
                // A null OAID becomes empty, so every key in the result holds a string.
                String oaid = AppUtils.getInstance().getOAID();

                if(oaid == null){
                    oaid = "";
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nickname",nickname);
                jsonObject.put("headimgurl",headimgurl);
                jsonObject.put("openid",openid);
                jsonObject.put("unionid",unionid);
                jsonObject.put("imei",imei);
                jsonObject.put("oaid",oaid);
                jsonObject.put("idfa",imei);
                jsonObject.put("userid",userid);

                Log.d(TAG, "onResume: " + jsonObject);
                // Code 1 reports success. Clearing the callback afterwards stops a later resume
                // from reporting to it again.
                mLoginCallback.onFinished(1,jsonObject);
                mLoginCallback = null;



            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Also cleared after a JSONException, so a malformed response is not parsed again on
            // the next resume.
            SharedPreferences.Editor editor = userInfoPreferences.edit();
            editor.clear();
            editor.commit();


        }else{
            // A resume without a stored response reports -1 once to a pending login callback,
            // which is then cleared.
            if(mLoginCallback != null){
                mLoginCallback.onFinished(-1,new JSONObject());
                mLoginCallback = null;
            }


        }

        // Runs on every resume after the login handling, whether or not a login was pending.
        if(mShareDialog != null){
            mShareDialog.dismiss();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        // Creates and registers the handle with IDDefine.WxAppId. IDDefine initializes that id as
        // empty, so it must be assigned before this call.
        api = WXAPIFactory.createWXAPI(mActivity, IDDefine.WxAppId, false);
        api.registerApp(IDDefine.WxAppId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private IWXAPI api;

    /**
     * Edge length in pixels of the square thumbnail used for image shares.
     */
    private static final int THUMB_SIZE = 150;

    @Override
    public void doShare(String jsonString) {
        // An empty string sends nothing. All six keys must be present even when the chosen type
        // ignores some of them, because getString and getInt throw on a missing key and the catch
        // then skips the share.
        if (!jsonString.isEmpty()){
                String imgPath = "";
                String msg = "";
                String url = "";
                String title = "";
                int shareType = 0;
                int shareScene = 0;
                try {
                    JSONObject json = new JSONObject(jsonString);
                    imgPath = json.getString("imgurl");
                    shareType = json.getInt("type");
                    shareScene = json.getInt("scene");
                    msg = json.getString("msg");
                    url = json.getString("url");
                    title = json.getString("title");
                    // Type 0 shares a web page, 1 plain text and 2 a local image. Any other type
                    // sends nothing.
                    if (shareType == 0) {
                        shareWebPage(url,title,msg,shareScene );
                    } else if (shareType == 1) {
                        shareText(msg , shareScene);
                    } else if (shareType == 2) {
                        shareImg(imgPath , shareScene);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }




    }

    private void shareWebPage(String url, String title, String msg, int shareScene ) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage media = new WXMediaMessage(webpage);
        media.title = title;
        media.description = msg;

        Bitmap bmp = null;
        try
        {
            // The thumbnail is the app's own icon, loaded through the package manager.
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(mActivity.getPackageName(), 0);
            Drawable drawable = info.loadIcon(pm);
            bmp = ((BitmapDrawable)drawable).getBitmap();

        }catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // needRecycle is false here because this bitmap belongs to the icon drawable.
        media.thumbData = bmpToByteArray(bmp, false, 32);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that comes back with the
        // response.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = media;
        // Scene 0 goes to a chat session, and any other value posts to the timeline.
        if (shareScene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    private void shareImg(String imgPath, int shareScene) {
        // imgPath is decoded directly as a local file path.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // Only the 150×150 scaled copy is recycled after compression, while the full bitmap goes
        // into the image object.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = bmpToByteArray(thumbBmp, true, 32);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (shareScene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    private void shareText(String msg, int shareScene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = msg;
        WXMediaMessage msgMedia = new WXMediaMessage();
        msgMedia.mediaObject = textObj;
        msgMedia.description = msg;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msgMedia;
        if (shareScene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    /**
     * Compresses to JPEG and lowers quality in steps of 10 until the output is at most size bytes
     * or the quality floor is reached. Example with size 32: the qualities tried are 100, 100
     * again, then 90, 80 and on down to 20. After the pass at 20, i becomes 10 and the loop stops
     * even if the output is still over 32 bytes. The bitmap is recycled only when needRecycle is
     * true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, final boolean needRecycle, int size) {
        int i = 100;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, i, output);

        while (output.toByteArray().length > size) {
            if (i == 10) {
                break;
            }
            output.reset();//清空output
            bmp.compress(Bitmap.CompressFormat.JPEG, i, output);//这里压缩i%，把压缩后的数据存放到output中
            i -= 10;
        }
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
