/*
 * Reports ad events to a server. reportAdShow and reportAdClick differ only in the event name they
 * pass. report reads the report URL at call time, builds a JSON body, and POSTs it on a new thread
 * for each call. It logs the response code or the failure.
 */
package com.brivonex.topon;

import android.util.Log;

import com.brivonex.trackingiosdk.IDDefine;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each ad show and click as a JSON POST to IDDefine.GameReport, off the main thread.
 * Nothing is sent while GameReport is empty.
 */
public class ReportAd {

    private static ReportAd _instance;
    public static ReportAd getInstance() {
        if (_instance == null) {
            _instance = new ReportAd();
        }
        return _instance;
    }

    public void reportAdShow(int networkFirmId, String adsourceId) {
        report("show", networkFirmId, adsourceId);
    }

    public void reportAdClick(int networkFirmId, String adsourceId) {
        report("click", networkFirmId, adsourceId);
    }

    private void report(String event, int networkFirmId, String adsourceId) {
        // The URL is read on every call, so a changed report URL applies from the next event, and
        // an empty one switches reporting off.
        final String url = IDDefine.getGameReport();
        if (url.isEmpty()) {
            return;
        }
        // Android's JSONObject keeps insertion order, so a show of ad p1-1 sends
        // {"appid":…,"event":"show","networkFirmId":99,"adsourceId":"p1-1"} in exactly this key
        // order.
        final JSONObject body = new JSONObject();
        try {
            body.put("appid", IDDefine.APPID);
            body.put("event", event);
            body.put("networkFirmId", networkFirmId);
            body.put("adsourceId", adsourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing waits for this thread, so the caller returns at once and learns the outcome only
        // from the log.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code sends the buffered body and waits for the server's
                // answer, so it must come before disconnect.
                Log.d("ricardo", "report " + event + ": " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                // Any failure is only logged, so reporting never throws back into the ad flow; a
                // bad URL fails here too.
                Log.d("ricardo", "report " + event + " failed: " + e);
            }
        }).start();
    }
}
