// Stand-in for AdMob's banner view: a plain solid block of the ad's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(240, 200, 40));
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    /**
     * Only logs the unit id, unlike AdMob's AdView, which requests an ad here.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdMob", "banner loaded: " + adUnitId);
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }
}
