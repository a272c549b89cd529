package com.beltatix.unity.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner laid over the player. Unity calls show, hide and destroy from its own thread,
 * so each of them moves to the UI thread.
 */
public class Banner {

	private final Activity activity;
	private AdView adView;

	public Banner(Activity activity) {
		this.activity = activity;
	}

	/** position is the banner's layout gravity (android.view.Gravity). */
	public void create(String adUnitId, AdSize adSize, int position) {
		// create and loadAd post nothing, so they must be called on the UI thread and in this
		// order.
		adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(adSize);
		// position becomes the FrameLayout gravity. WRAP_CONTENT lets the AdView size itself from
		// its AdSize.
		activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position));
	}

	public void loadAd(AdRequest request) {
		adView.loadAd(request);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void destroy() {
		// Call once: after removeView, getParent() is null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) adView.getParent()).removeView(adView);
				adView.destroy();
			}
		});
	}

	private void setVisibility(final int visibility) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(visibility);
			}
		});
	}
}
