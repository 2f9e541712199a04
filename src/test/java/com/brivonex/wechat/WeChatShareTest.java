/*
 * Tests ThirdSDK.doShare against the real OpenSDK, with WeChat marked as installed. Each share
 * starts an activity, and its intent extras are read back into a SendMessageToWX request for
 * checking. The tests cover web page, text and image shares, the choice between chat and timeline,
 * and a share missing a key. They also check that bmpToByteArray gives JPEG bytes and recycles the
 * bitmap only when asked.
 */
package com.brivonex.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brivonex.MainActivity;
import com.brivonex.trackingiosdk.IDDefine;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat shares through MainActivity, ThirdSDK and the real OpenSDK, read back from the intent. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        IDDefine.WxAppId = "wx0123456789";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /**
     * Only type, scene and imgurl vary; msg, url and title stay fixed, so each test can check them
     * against the same values.
     */
    private static JSONObject json(int type, int scene, String imgurl) throws Exception {
        return new JSONObject().put("type", type).put("scene", scene).put("imgurl", imgurl)
                .put("msg", "Play with me").put("url", "https://game.test/").put("title", "Brivonex");
    }

    private SendMessageToWX.Req share(JSONObject json) {
        // A sent share shows up as the next started activity; null means doShare sent nothing.
        ThirdSDK.getInstance().doShare(json.toString());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent == null) {
            return null;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    private static void assertJpeg(byte[] data) {
        // Checks only the first two bytes, FF D8, the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(data, 2));
    }

    @Test
    public void webPageGoesToTheChatWithTheAppIconAsThumbnail() throws Exception {
        // Type 0 with scene 0 sends a web page to a chat; with an empty imgurl the thumbnail is a
        // JPEG made from the app icon.
        SendMessageToWX.Req req = share(json(0, 0, ""));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://game.test/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Brivonex", req.message.title);
        assertEquals("Play with me", req.message.description);
        assertJpeg(req.message.thumbData);
    }

    @Test
    public void textSharesTheMsgToTheTimeline() throws Exception {
        // Type 1 with scene 1 sends the msg as plain text to the timeline, and imgurl plays no
        // part.
        SendMessageToWX.Req req = share(json(1, 1, "shot.png"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Play with me", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void imageSharesTheFileWithA150pxThumbnail() throws Exception {
        // A 400 × 300 PNG is written to disk so the share reads it by path; the thumbnail must
        // still come out 150 × 150, square despite the 4:3 source.
        File png = new File(activity.getCacheDir(), "shot.png");
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SendMessageToWX.Req req = share(json(2, 0, png.getPath()));
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertJpeg(req.message.thumbData);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void aMissingKeySendsNothing() throws Exception {
        // Without a title the share is dropped and no activity starts.
        JSONObject json = json(1, 0, "Come and play");
        json.remove("title");
        assertNull(share(json));
    }

    @Test
    public void bmpToByteArrayGivesJpegAndRecyclesOnlyWhenAsked() {
        // The second argument controls recycling: false leaves the bitmap usable, true recycles it
        // after encoding, and both calls return JPEG bytes.
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        assertJpeg(ThirdSDK.bmpToByteArray(bmp, false, 32));
        assertFalse(bmp.isRecycled());
        ThirdSDK.bmpToByteArray(bmp, true, 32);
        assertTrue(bmp.isRecycled());
    }
}
