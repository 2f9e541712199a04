/*
 * Loads one native ad through the AnyThink SDK and places it in a container the caller supplies,
 * sizing and positioning that container against the screen. loadNative must run first, because it
 * creates the shared ad view and the ATNative loader that every later request reuses. Its listener
 * callbacks render each loaded ad into that same view. showNative moves the view into the given
 * container, then sets margins and a deferred scale from a JSON layout spec. The isLoaded flag is
 * set on load and cleared on click or close, and it decides whether hideNative requests a
 * replacement ad.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.brivonex.utils.AppUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own dislike, network and event listener, so this one instance receives the load
 * results and ad events for the loader it creates.
 */
public class ToponNative extends ATNativeDislikeListener implements ATNativeNetworkListener, ATNativeEventListener{

    private static ToponNative _instance;
    /**
     * Lazily creates one shared instance, so every caller works with the same ad view and loader
     * state.
     */
    public static ToponNative getInstance() {
        if (_instance == null) {
            _instance = new ToponNative();
        }
        return _instance;
    }
    NativeAd mNativeAd;
    ATNative atNatives;
    ViewGroup mViewGroup;
    ATNativeAdView atNativeAdView;
    RadioGroup mRadioGroup;
    Activity mActivity;

    ATNative[] upArapuNatives = new ATNative[1];
    /**
     * Target width in pixels, set to 80% of the screen width inside the layout listener in
     * showNative.
     */
    double fixed=0;
    /**
     * Width and height fractions read from the layout JSON. They persist across calls, so an empty
     * JSON reuses the scaleHight from the last call.
     */
    double scaleWide;
    double scaleHight;
    /**
     * Reuses the ad view across loads and detaches it from any old parent so a later addView does
     * not throw. It then builds a new loader for the placement id and starts a request, whose
     * result arrives in onNativeAdLoaded or onNativeAdLoadFail.
     */
    public void loadNative(Activity mActivity, String pId){

        this.mActivity = mActivity;

        if (atNativeAdView == null) {
            atNativeAdView = new ATNativeAdView(mActivity);
        }else{
            ViewGroup parentVg = (ViewGroup) atNativeAdView.getParent();
            if (parentVg != null) {
                parentVg.removeView(atNativeAdView);
            }
        }

        atNatives= new ATNative(mActivity, pId, this);
        Map<String, Object> localMap = new HashMap<>();
        // These extras stay on the loader, so they also apply to the later requests made from
        // hideNative and the click and close handlers.
        localMap.put("tt_image_width", 800);
        localMap.put("tt_image_height", 0);
        atNatives.setLocalExtra(localMap);
        atNatives.makeAdRequest();

    }

    /**
     * Expects JSON with numeric y, width and height, where y is a fraction of screen height and a
     * y of exactly 1 selects bottom placement. An empty string keeps the default y of 0.1 and adds
     * no scaling.
     */
    public void showNative(ViewGroup viewGroup,String json){


        // Emptying the previous container also detaches the ad view, which must happen before it
        // is added to the new container.
        if(mViewGroup != null){
            mViewGroup.setVisibility(View.VISIBLE);
            if(mViewGroup.getChildCount() > 0){
                mViewGroup.removeAllViews();
            }
        }

        mViewGroup = viewGroup;

        mViewGroup.addView(atNativeAdView);

        mViewGroup.bringToFront();

        atNativeAdView.setVisibility(View.VISIBLE);
        mViewGroup.setVisibility(View.VISIBLE);

        final int height = AppUtils.getInstance().getScreenSize(mActivity, 1);
        final int width = AppUtils.getInstance().getScreenSize(mActivity, 0);


        double y = 0.1;


        if(!json.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(json);
                y = jsonObject.getDouble("y");
                scaleWide = jsonObject.getDouble("width");
                scaleHight = jsonObject.getDouble("height");



                // Scaling waits for a global layout pass because the container's width and height
                // are zero until it has been measured.
                ViewTreeObserver vto=viewGroup.getViewTreeObserver();
                // Bottom placement shrinks the container to 80% around a bottom-centre pivot, so
                // its bottom edge stays in place.
                if(y == 1){
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            viewGroup.setPivotX(viewGroup.getWidth()/2);
                            viewGroup.setPivotY(viewGroup.getHeight());

                            viewGroup.animate().scaleX(0.8F).scaleY(0.8F).setDuration(0).start();

                            // Removed after the first pass so the scale is applied once rather
                            // than on every layout.
                            viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        }
                    });


                }else{
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            viewGroup.setPivotX(viewGroup.getWidth()/2);
                            viewGroup.setPivotY(viewGroup.getHeight()/2);

                            // Example: a screen 1080 pixels wide gives fixed = 864.
                            fixed = width * 0.8;


                            // step the scale in 1% increments towards 80% of the screen width
                            if (viewGroup.getWidth() != 0){
                                // Example: container width 500 and fixed 864. i climbs from 1
                                // while 500 × i ≤ 864, so the last applied scale is about 1.72.
                                // Each animate call with duration 0 replaces the previous one.
                                if(viewGroup.getWidth() < fixed){
                                    for(double i = 1;viewGroup.getWidth() * i <= fixed;i+=0.01){
                                        BigDecimal exactScale = new BigDecimal(i);
                                        // Rounds the accumulated double to two decimals so drift
                                        // from repeated additions of 0.01 does not reach the
                                        // scale.
                                        float scale = exactScale.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                        viewGroup.animate().scaleX(scale).scaleY(scale).setDuration(0).start();
                                        Log.d("luck","放大"+scale*100+"%"+": " + viewGroup.getWidth() * scale +"----"+viewGroup.getHeight() * scale);
                                    }
                                }else{
                                    // Only the last step counts: the smallest scale with view
                                    // width × scale ≥ fixed.
                                    for(double i = 1; viewGroup.getWidth() * i >= fixed;i-=0.01){
                                        // Example: container width 1000 and fixed 864. Scale 0.87
                                        // gives 870 and is applied, while 0.86 gives 860 and ends
                                        // the loop.
                                        BigDecimal exactScale = new BigDecimal(i);
                                        float scale = exactScale.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                        viewGroup.animate().scaleX(scale).scaleY(scale).setDuration(0).start();
                                        Log.d("luck","缩小"+scale*100+"%"+": " + viewGroup.getWidth() * scale +"----"+viewGroup.getHeight() * scale);
                                    }
                                }

                                // Removed only once the width is non-zero, so a pass that runs
                                // before measurement leaves the listener in place for the next
                                // pass.
                                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // Malformed or incomplete JSON skips the scaling, but y may already have been
                // read, and the positioning below still runs.
                e.printStackTrace();
            }

        }



        // Layout params depend on the parent's type. A parent that is neither a RelativeLayout nor
        // a FrameLayout keeps the container's existing params.
        if(mViewGroup.getParent() instanceof RelativeLayout){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if(y == 1){
                // Bottom-anchored as in a FrameLayout parent below.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Example: y = 1, scaleHight 0.3 and a screen height of 2000 give a topMargin of
                // 1400 and a bottom margin of 50.
                layoutParams.topMargin = (int)((y - scaleHight) * height);
                layoutParams.bottomMargin = 50;
            }else{
                // Example: the default y of 0.1 on a screen 2000 pixels high gives a topMargin of
                // 200.
                layoutParams.topMargin = (int)(height * y);
            }
            mViewGroup.setLayoutParams(layoutParams);
        }

        if(mViewGroup.getParent() instanceof FrameLayout){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);


            // Uses the same margins as the RelativeLayout branch, with gravity taking the place of
            // the alignment rules.
            if(y == 1){
                layoutParams.gravity=Gravity.CENTER|Gravity.BOTTOM;
                layoutParams.topMargin = (int)((y - scaleHight) * height);
                layoutParams.bottomMargin = 50;

            }else{
                layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = (int)(y * height);
            }


            mViewGroup.setLayoutParams(layoutParams);
        }


    }

    /**
     * Hides the container. When no ad is loaded, it also empties the container and requests a new
     * ad, which needs the loader created by loadNative.
     */
    public void hideNative(){
        if(mViewGroup != null){
            mViewGroup.setVisibility(View.GONE);
            if(!isLoaded){
                mViewGroup.removeAllViews();
                atNatives.makeAdRequest();
            }

        }
    }
    /**
     * True between a successful render and the next click or close. It gates the reload in
     * hideNative.
     */
    private boolean isLoaded = false;
    @Override
    public void onNativeAdLoaded() {
        Log.d("ricardo", "onNativeAdLoaded");
        // A null ad from the loader leaves isLoaded unchanged and renders nothing.
        NativeAd nativead = atNatives.getNativeAd();
        if (nativead != null) {
            isLoaded = true;
            nativead.setDislikeCallbackListener(this);
            nativead.setNativeEventListener(this);
            // Renders into the shared view from loadNative, and prepare is then called on that
            // same view.
            nativead.renderAdView(atNativeAdView, new NativeAdRender2(mActivity));
            nativead.prepare(atNativeAdView);


        }
    }

    @Override
    public void onNativeAdLoadFail(final AdError adError) {
        // Only logs, with no retry here, and leaves isLoaded as it was.
        Log.d("ricardo", "onNativeAdLoadFail：" + adError.getFullErrorInfo() + adError.getCode() + adError.getDesc());
    }

    @Override
    public void onAdVideoStart(ATNativeAdView atNativeAdView) {

    }

    @Override
    public void onAdVideoProgress(ATNativeAdView atNativeAdView, final int progress) {

    }

    @Override
    public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

    }

    @Override
    public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {


        // Reports each impression with the network and ad-source ids taken from the ad info.
        ReportAd.getInstance().reportAdShow(atAdInfo.getNetworkFirmId(),atAdInfo.getAdsourceId());
    }

    @Override
    public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

        Log.d("ricardo", "nativeadclicked");

        // A click marks the ad as used and starts loading the next one at once. The new ad renders
        // into the same view when it arrives.
        isLoaded = false;
        atNatives.makeAdRequest();

        ReportAd.getInstance().reportAdClick(atAdInfo.getNetworkFirmId(),atAdInfo.getAdsourceId());
    }

    @Override
    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

        Log.d("ricardo", "onAdCloseButtonClick");
        isLoaded = false;
        // Close empties the container and requests a replacement. The new ad renders into the
        // detached view until showNative adds it again.
        mViewGroup.removeAllViews();
        atNatives.makeAdRequest();
    }
}
