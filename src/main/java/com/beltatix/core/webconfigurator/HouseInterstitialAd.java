package com.beltatix.core.webconfigurator;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltatix.core.app.ActivityUtils;
import com.beltatix.core.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The house's own interstitials: loads the images of the configured packages and shows them in
 * turn, full screen.
 */
public class HouseInterstitialAd {

	private static final String TAG = "HouseInterstitialAd";

	private static HouseInterstitialAdListener listener;
	/**
	 * The loader thread adds to ads only through the main looper.
	 */
	private static final List<HouseAd> ads = new ArrayList<HouseAd>();
	private static int next;

	public static void setAdListener(HouseInterstitialAdListener adListener) {
		listener = adListener;
	}

	/** Downloads each package's interstitial off the UI thread; a package that fails is skipped. */
	public static void loadAll(final String[] packages) {
		// Starts over: earlier ads are dropped, and rotation restarts at the first package.
		ads.clear();
		next = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Downloads run one after another, so ads keep the order of packages, minus the
				// failures.
				for (String packageId : packages) {
					try {
						final HouseAd ad = AdLoader.download(packageId, "interstitial.png");
						AdLoader.onMainThread(new Runnable() {
							@Override
							public void run() {
								ads.add(ad);
							}
						});
					} catch (IOException e) {
						Debug.warn(TAG, "interstitial of " + packageId + " not loaded: " + e);
					}
				}
			}
		}).start();
	}

	/**
	 * True once the first ad has arrived, even while others are still loading.
	 */
	public static boolean isReady() {
		return !ads.isEmpty();
	}

	/**
	 * Shows the next loaded ad. Tapping the image opens the promoted game's store page and stays
	 * open; only Close closes it.
	 */
	public static void show(final Activity activity) {
		// Precondition: isReady(); with no ads the modulo divides by zero. With 2 ads, successive
		// calls show 0, 1, 0, 1.
		final HouseAd ad = ads.get(next++ % ads.size());
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(activity);
		image.setImageBitmap(BitmapFactory.decodeFile(ad.adImagePath));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setAdListener must have been called before show. The dialog stays up after the
				// click.
				ActivityUtils.goToUrl(activity, PromoUrlBuilder.buildUrl(activity, ad.packageId, "nullappInterstitial"));
				listener.onAdClicked();
			}
		});
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClosed();
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the image all the space above the Close button.
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(close);
		dialog.setContentView(layout);
		// Back cannot dismiss it, so onClosed always follows a tap on Close.
		dialog.setCancelable(false);
		dialog.show();
	}
}
