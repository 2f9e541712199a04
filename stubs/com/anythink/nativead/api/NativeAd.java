// Stand-in for the AnyThink SDK (not served): only the members this app calls.
package com.anythink.nativead.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/** A loaded native ad: its material, where it came from, and its listeners. */
public class NativeAd {
    private final CustomNativeAd material;
    private final ATAdInfo adInfo;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventListener eventListener;

    NativeAd(CustomNativeAd material, ATAdInfo adInfo) {
        this.material = material;
        this.adInfo = adInfo;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    /** Replaces what the view holds with the renderer's view and a close button. */
    public void renderAdView(final ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        view.removeAllViews();
        View adView = renderer.createView(view.getContext(), adInfo.getNetworkFirmId());
        renderer.renderAdView(adView, material);
        view.addView(adView);
        Button close = new Button(view.getContext());
        close.setText("Close");
        close.setOnClickListener(v -> dislikeListener.onAdCloseButtonClick(view, adInfo));
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** A click on the view reports a click; showing it reports an impression. */
    public void prepare(final ATNativeAdView view) {
        view.setOnClickListener(v -> eventListener.onAdClicked(view, adInfo));
        view.onShown(() -> eventListener.onAdImpressed(view, adInfo));
    }
}
