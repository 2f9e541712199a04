// Stand-in for the AnyThink SDK (not served): only the members this app calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests native ads for one placement. The stand-in has no ad network: it answers on the main
 * looper with an ad built from the request itself.
 */
public class ATNative {
    /** The stand-in's network id, handed on in every ATAdInfo. */
    public static final int NETWORK_FIRM_ID = 99;

    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd loadedAd;
    private int requests;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onNativeAdLoadFail(new AdError("3001", "placement id is empty"));
                return;
            }
            requests++;
            loadedAd = new NativeAd(
                    new CustomNativeAd("Ad " + requests + " of " + placementId, "Requested with " + localExtra),
                    new ATAdInfo(NETWORK_FIRM_ID, placementId + "-" + requests));
            listener.onNativeAdLoaded();
        });
    }

    /** Hands the loaded ad once; null until the next load. */
    public NativeAd getNativeAd() {
        NativeAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }
}
