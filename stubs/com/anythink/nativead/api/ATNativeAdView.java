// Stand-in for the AnyThink SDK (not served): only the members this app calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    private OnAttachStateChangeListener pendingImpression;

    public ATNativeAdView(Context context) {
        super(context);
    }

    /** Runs impression now if this view is on a window, else the first time it is attached. */
    void onShown(final Runnable impression) {
        removeOnAttachStateChangeListener(pendingImpression);
        pendingImpression = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                removeOnAttachStateChangeListener(this);
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };
        addOnAttachStateChangeListener(pendingImpression);
        if (isAttachedToWindow()) {
            pendingImpression.onViewAttachedToWindow(this);
        }
    }
}
