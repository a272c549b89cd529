// Stand-in for AdMob's interstitial: loading makes it ready at once; showing uses it up and the
// ad counts as closed at once, the listener hearing so on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Ready at once, unlike AdMob, which loads asynchronously.
     */
    public void loadAd(AdRequest request) { loaded = true; }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("AdMob", "interstitial shown: " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { listener.onAdClosed(); }
        });
    }
}
