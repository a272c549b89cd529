/*
 * Loads and shows interstitial ads from AdMob, AdBuddiz and the house "nullapp" ads, and tells the
 * game how each ad break ended through NativeHandler.breakCallback. It reports true once a shown
 * ad is closed and false when no ad could be shown. Callers build an instance with create, then
 * start loading with loadAdmobInterstitial, loadNullappAds and loadAdditionalAdNetworkSDKs. At
 * each break, showInterstitial picks a network by its numeric code.
 */
package com.beltatix.unity.app;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beltatix.core.debug.Debug;
import com.beltatix.core.webconfigurator.AdLoader;
import com.beltatix.core.webconfigurator.AdLoaderListener;
import com.beltatix.core.webconfigurator.HouseAd;
import com.beltatix.core.webconfigurator.HouseInterstitialAd;
import com.beltatix.core.webconfigurator.HouseInterstitialAdListener;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.racer.R;
import com.beltatix.racer.UnityPlayerNativeActivity;
import com.beltatix.unity.NativeHandler;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

public class AdNetworkLoader {

	/**
	 * Network codes passed to showInterstitial and WebConfiguration.isAdNetworkSet; any other
	 * value, including 0 (disabled), falls to the default branch and reports false.
	 */
	public static final int AD_NETWORK_DISABLED = 0;
	public static final int AD_NETWORK_ADMOB = 1;
	public static final int AD_NETWORK_ADBUDDIZ = 2;
	public static final int AD_NETWORK_NULLAPP = 3;

	private static final String TAG = "AdNetworkLoader";

	/**
	 * Built in create and needed by every AdMob load and show; the close listener reloads it for
	 * the next break.
	 */
	public InterstitialAd admobInterstitialAd;

	/**
	 * Only hiding or failing to show ends the break; caching, opening and clicks report nothing.
	 */
	private AdBuddizDelegate adBuddizListener = new AdBuddizDelegate() {
		@Override public void didCacheAd() {} // adbuddiz is ready
		@Override public void didShowAd() {} // adbuddiz ad opened
		@Override public void didHideAd() { NativeHandler.breakCallback.execute(true); } // player closed an ad
		@Override public void didFailToShowAd(AdBuddizError error) { NativeHandler.breakCallback.execute(false); } // an error occurred
		@Override public void didClick() {} // adbuddiz ad clicked
	};

	private HouseInterstitialAdListener nullappInterstitialAdListener = new HouseInterstitialAdListener() {
		// The ad stays open after a click; only its close reports the break.
		@Override public void onAdClicked() {}
		@Override public void onClosed() { NativeHandler.breakCallback.execute(true); }
	};

	/**
	 * After AdMob's ad closes, the break is reported first and then a new ad is requested, so one
	 * can be loading before the next break.
	 */
	private AdListener admobInterstitialAdListener = new AdListener() {
		@Override
		public void onAdClosed() {
			NativeHandler.breakCallback.execute(true);
			// load next ad
			admobInterstitialAd.loadAd(new AdRequest.Builder()
					.addTestDevice("39CF5BA308FF6157F3B5ADD1CA17EF54")
					.addTestDevice("6DF8E8799B94D3BD3CA76583A4E5859D")
					.build());
		}
	};

	/**
	 * Instances come only from create, which wires the AdMob ad before anything can use it.
	 */
	private AdNetworkLoader() {
	}

	/**
	 * Binds the AdMob ad to the activity, sets its unit id from the string resource and attaches
	 * the close listener; it loads nothing.
	 */
	public static AdNetworkLoader create(UnityPlayerNativeActivity gameActivity) {
		AdNetworkLoader loader = new AdNetworkLoader();
		loader.admobInterstitialAd = new InterstitialAd(gameActivity);
		loader.admobInterstitialAd.setAdUnitId(gameActivity.getString(R.string.admob_interstitial_id));
		loader.admobInterstitialAd.setAdListener(loader.admobInterstitialAdListener);
		return loader;
	}

	/**
	 * Tries to load the house icon ad.
	 * Also loads interstitial ad packages if exists
	 */
	public void loadNullappAds(final UnityPlayerNativeActivity ga) {
		// The listener is set before any house ad loads, so a house interstitial shown later
		// reports its close.
		HouseInterstitialAd.setAdListener(nullappInterstitialAdListener);
		if (WebConfiguration.nullappIconAdPackage != null) {
			Debug.log(TAG, "(1) icon ads is available. downloading it first");
			// The icon ad loads first. Both success and failure go on to load the interstitials,
			// so they do not depend on the icon ad.
			AdLoader.loadSingleAd(WebConfiguration.nullappIconAdPackage, new AdLoaderListener() {
				@Override public void onSingleAdLoaded(HouseAd ad) {
					Debug.log(TAG, "HouseAd loaded: " + ad);
					// The loaded icon ad is stored in NativeHandler before Unity is told about it.
					NativeHandler.nullappIconAd = ad;
					Debug.log(TAG, "sending messages to unity...");
					NativeHandler.sendNullappIconAdCallback();
					Debug.log(TAG, "(2) loading interstitial ads");
					loadNullappInterstitial();
				}
				@Override public void onLoadFailed(String msg) {
					Debug.error(TAG, "icon ads download failed! loading interstitial ads");
					loadNullappInterstitial();
				}
			});
		} else if (WebConfiguration.nullappInterstitialPackages != null) {
			Debug.log(TAG, "(1) no icon ad. loading interstitials only");
			loadNullappInterstitial();
		} else {
			// With neither package configured, no house ad is loaded here.
			Debug.error(TAG, "NO HOUSE ADS!");
		}
	}

	public void loadAdmobInterstitial(UnityPlayerNativeActivity gameActivity) {
		Debug.log(TAG, "loading admob");
		// This is the same request that the close listener sends for its reload.
		admobInterstitialAd.loadAd(new AdRequest.Builder()
				.addTestDevice("39CF5BA308FF6157F3B5ADD1CA17EF54")
				.addTestDevice("6DF8E8799B94D3BD3CA76583A4E5859D")
				.build());
	}

	public void loadAdditionalAdNetworkSDKs(UnityPlayerNativeActivity gameActivity) {
		// Only AdBuddiz is gated by the web configuration here; AdMob and house ads load through
		// their own methods.
		if (WebConfiguration.isAdNetworkSet(AdNetworkLoader.AD_NETWORK_ADBUDDIZ))
			loadAdBuddiz(gameActivity);
	}

	/**
	 * Loads new interstitial ad packages.
	 * Not to call this directly. call {@link AdNetworkLoader#loadNullappAds(UnityPlayerNativeActivity)} instead
	 */
	private void loadNullappInterstitial() {
		// Checked again because the icon-ad path reaches here without testing the interstitial
		// packages.
		if (WebConfiguration.nullappInterstitialPackages == null) {
			Debug.error(TAG, "NO HOUSE INTERSTITIAL ADS");
		} else {
			HouseInterstitialAd.loadAll(WebConfiguration.nullappInterstitialPackages);
		}
	}

	private void loadAdBuddiz(UnityPlayerNativeActivity ga) {
		if (ga.getString(R.string.adbuddiz_interstitial_id) == null) {
			Debug.warn(TAG, "AdBuddiz id not set");
		} else {
			// The key and delegate are set before cacheAds, so events from the cached ads reach
			// adBuddizListener.
			AdBuddiz.setPublisherKey(ga.getString(R.string.adbuddiz_interstitial_id));
			AdBuddiz.setDelegate(adBuddizListener);
			Debug.log(TAG, "AdBuddiz found. loading SDK...");
			AdBuddiz.cacheAds(ga);
		}
	}

	public void showInterstitial(int adNetwork, UnityPlayerNativeActivity ga) {
		// Each branch either shows an ad and leaves the report to that network's listener, or
		// reports false at once. For example, a code of 0 takes the default branch and sends
		// false.
		switch (adNetwork) {
			case AD_NETWORK_ADMOB:
				showAdmobInterstitial();
				break;
			case AD_NETWORK_ADBUDDIZ:
				showAdBuddizInterstitial(ga);
				break;
			case AD_NETWORK_NULLAPP:
				showNullappInterstitial(ga);
				break;
			default:
				Debug.log(TAG, "no ad network defined for this break. sending callback...");
				NativeHandler.breakCallback.execute(false);
				break;
		}
	}

	private void showAdmobInterstitial() {
		Debug.log(TAG, "admob found");
		// An ad that is not loaded yet reports false right away instead of leaving the break
		// waiting on a close event.
		if (admobInterstitialAd.isLoaded()) {
			admobInterstitialAd.show();
		} else {
			Debug.warn(TAG, "admob is not ready");
			NativeHandler.breakCallback.execute(false);
		}
	}

	private void showAdBuddizInterstitial(UnityPlayerNativeActivity ga) {
		Debug.log(TAG, "adbuddiz found");
		if (AdBuddiz.isReadyToShowAd(ga)) {
			AdBuddiz.showAd(ga);
		} else {
			Debug.warn(TAG, "adbuddiz is not ready");
			NativeHandler.breakCallback.execute(false);
		}
	}

	private void showNullappInterstitial(UnityPlayerNativeActivity ga) {
		Debug.log(TAG, "nullapp ads found");
		if (HouseInterstitialAd.isReady()) {
			HouseInterstitialAd.show(ga);
		} else {
			Debug.warn(TAG, "nullapp is not ready");
			NativeHandler.breakCallback.execute(false);
		}
	}

}
