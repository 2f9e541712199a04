/*
 * Tests ToponNative's native ad flow against a running MainActivity. Ad loads are answered on the
 * main looper, so each test idles it before reading the rendered ad. The tests cover failed and
 * good loads and how showNative places the container under FrameLayout and RelativeLayout parents.
 * They also cover hide and close, and check that show and click reports reach a local HTTP server.
 */
package com.brivonex.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonex.MainActivity;
import com.brivonex.R;
import com.brivonex.trackingiosdk.IDDefine;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Native ads through MainActivity's container, ToponNative, NativeAdRender2 and ReportAd. */
@RunWith(RobolectricTestRunner.class)
public class ToponNativeTest {

    /**
     * Only y is checked below: y 0.3 means a top margin of 0.3 × screen height, for example 240 px
     * on an 800 px screen.
     */
    private static final String JSON = "{\"y\":0.3,\"width\":0.8,\"height\":0.3}";
    private MainActivity activity;
    private FrameLayout container;
    private ToponNative topon;
    private int height;

    @Before
    public void setUp() throws Exception {
        // ToponNative is a shared singleton; nulling its _instance by reflection gives each test a
        // fresh one, so ads and views from an earlier test cannot leak in.
        Field instance = ToponNative.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup runs create, start and resume, so the ad container exists before the test looks it
        // up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        container = activity.findViewById(R.id.ad_container);
        height = activity.getResources().getDisplayMetrics().heightPixels;
        topon = ToponNative.getInstance();
    }

    /**
     * Runs the pending load answer, then returns the rendered title, such as "Ad 1 of p1" for
     * placement p1's first request.
     */
    private String load() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) topon.atNativeAdView.findViewById(R.id.native_ad_title)).getText().toString();
    }

    @Test
    public void aFailedLoadIsLoggedAndALoadRendersTheAd() {
        // An empty placement id fails, so nothing is rendered into the ad view and the failure is
        // logged.
        topon.loadNative(activity, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, topon.atNativeAdView.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("ricardo").stream().anyMatch(l -> l.msg.startsWith("onNativeAdLoadFail")));

        // The first request of p1 numbers its ad 1, and the description echoes the request's local
        // extras, showing that width 0.8 was sent as tt_image_width=800.
        topon.loadNative(activity, "p1");
        assertEquals("Ad 1 of p1", load());
        TextView desc = topon.atNativeAdView.findViewById(R.id.native_ad_desc);
        assertTrue(desc.getText().toString().contains("tt_image_width=800"));
    }

    @Test
    public void showLaysTheContainerOutByItsParentType() {
        topon.loadNative(activity, "p1");
        load();
        // Under a FrameLayout parent, y 0.3 centres the container horizontally with a top margin
        // of (int)(0.3 × height).
        topon.showNative(container, JSON);
        assertSame(topon.atNativeAdView, container.getChildAt(0));
        assertEquals(View.VISIBLE, container.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals((int) (0.3 * height), params.topMargin);

        // Only y becomes 1, because the height value 0.3 ends the JSON with "}" rather than a
        // comma; the container then sits centred at the bottom with top margin (int)(0.7 × height)
        // and bottom margin 50.
        topon.showNative(container, JSON.replace("0.3,", "1,"));
        params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, params.gravity);
        assertEquals((int) ((1 - 0.3) * height), params.topMargin);
        assertEquals(50, params.bottomMargin);

        // With empty JSON the top margin falls back to 0.1 × height.
        topon.showNative(container, "");
        assertEquals((int) (0.1 * height), ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        // A RelativeLayout parent gets rules instead of gravity: CENTER_HORIZONTAL for y 0.3,
        // ALIGN_PARENT_BOTTOM for y 1, and the same top margins as before.
        RelativeLayout parent = new RelativeLayout(activity);
        FrameLayout box = new FrameLayout(activity);
        parent.addView(box);
        topon.showNative(box, JSON);
        assertSame(topon.atNativeAdView, box.getChildAt(0));
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, relative.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals((int) (0.3 * height), relative.topMargin);
        topon.showNative(box, JSON.replace("0.3,", "1,"));
        relative = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, relative.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals((int) ((1 - 0.3) * height), relative.topMargin);
    }

    @Test
    public void hideKeepsALoadedAdAndCloseEmptiesAndReloads() {
        topon.loadNative(activity, "p1");
        load();
        topon.showNative(container, "");
        // Hiding only sets the container GONE; the ad view stays its child, ready to show again.
        topon.hideNative();
        assertEquals(View.GONE, container.getVisibility());
        assertSame(topon.atNativeAdView, container.getChildAt(0));

        // The close button is the ad view's second child, added after the renderer's view.
        Button close = (Button) topon.atNativeAdView.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertEquals(0, container.getChildCount());
        // Nothing is loaded until the close's request is answered, so hide requests one more.
        topon.hideNative();
        // Request 1 was the first load, 2 the close's and 3 the hide's, so the ad now rendered is
        // number 3.
        assertEquals("Ad 3 of p1", load());
    }

    @Test
    public void showAndClickAreReportedAndAClickLoadsTheNextAd() throws Exception {
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free loopback port; the handler queues each request body
        // and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        IDDefine.APPID = "app-7";
        IDDefine.setGameReport("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        try {
            topon.loadNative(activity, "p1");
            load();
            topon.showNative(container, "");
            // The exact body the show must send; networkFirmId and adsourceId p1-1 come from the
            // first request's ad info.
            String report = "{\"appid\":\"app-7\",\"event\":\"show\",\"networkFirmId\":99,\"adsourceId\":\"p1-1\"}";
            // Reports leave on a background thread, so each one is awaited for up to five seconds
            // rather than read at once.
            assertEquals(report, reports.poll(5, TimeUnit.SECONDS));

            // A click reports a click and loads ad 2 into the same container, whose show is then
            // reported with adsourceId p1-2.
            topon.atNativeAdView.performClick();
            assertEquals(report.replace("show", "click"), reports.poll(5, TimeUnit.SECONDS));
            assertEquals("Ad 2 of p1", load());
            assertSame(topon.atNativeAdView, container.getChildAt(0));
            assertEquals(report.replace("p1-1", "p1-2"), reports.poll(5, TimeUnit.SECONDS));

            // Once the report URL is empty, a further click sends nothing; a half-second wait with
            // an empty queue shows this.
            IDDefine.setGameReport("");
            topon.atNativeAdView.performClick();
            assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }
}
