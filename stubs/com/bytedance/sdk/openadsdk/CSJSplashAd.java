// Stand-in for the ByteDance CSJ ad SDK's CSJSplashAd: a solid-colour placeholder view saying "Ad".
// A tap reports a click and closes it; otherwise it closes by itself after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class CSJSplashAd {

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** How long the placeholder stays up when nobody taps it. */
    static final long SHOW_MILLIS = 5000;

    private final FrameLayout splashView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };
    private SplashAdListener listener;

    CSJSplashAd(Context context) {
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        splashView.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplashAdClick(CSJSplashAd.this);
                }
                close();
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return splashView;
    }

    /** Adds the placeholder over the container and reports onSplashAdShow. */
    public void showSplashView(ViewGroup container) {
        container.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        handler.postDelayed(autoClose, SHOW_MILLIS);
    }

    /** Removes the view and reports onSplashAdClose(ad, 1); nothing if it is no longer shown. */
    private void close() {
        handler.removeCallbacks(autoClose);
        ViewGroup parent = (ViewGroup) splashView.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(splashView);
        if (listener != null) {
            listener.onSplashAdClose(this, 1);
        }
    }
}
