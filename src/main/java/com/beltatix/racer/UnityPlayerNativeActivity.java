/*
 * Hosts the Unity player inside an Android NativeActivity and wires it to the ad, analytics and
 * promotion helpers. onCreate prepares the window, stores itself and an ad loader in
 * NativeHandler's static fields, and installs a UnityPlayer as the content view. It then starts
 * the web configuration, the rating dialog and the analytics tracker. When the configurator
 * reports completion, promoterListener loads the interstitial and, if a configuration is
 * available, the more-apps link, cookie dialog, ad networks and banner. Lifecycle, configuration,
 * focus and input events are forwarded to the player, and onDestroy quits it and releases the
 * banner.
 */
package com.beltatix.racer;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.Tracker;
import com.beltatix.core.debug.Debug;
import com.beltatix.core.legals.CookieDialog;
import com.beltatix.core.webconfigurator.PromoUrlBuilder;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.core.webconfigurator.WebConfigurator;
import com.beltatix.core.webconfigurator.WebConfiguratorListener;
import com.beltatix.unity.NativeHandler;
import com.beltatix.unity.ads.Banner;
import com.beltatix.unity.analytics.AnalyticsApplication;
import com.beltatix.unity.app.AdNetworkLoader;
import com.beltatix.unity.app.addons.RatingRequestDialog;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity   {
    	
    private static String TAG = "UnityPlayerNativeActivityV2";
	protected UnityPlayer mUnityPlayer;
    protected Tracker mTracker;
	RatingRequestDialog ratingDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before super.onCreate and before any content is set,
    	// or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        // These static fields are set first because every NativeHandler method dereferences
        // gameActivity and adNetworkLoader, and the web configuration callback below uses the
        // loader.
        NativeHandler.gameActivity = this;
        NativeHandler.adNetworkLoader = AdNetworkLoader.create(this);


    	// Takes the window surface back from NativeActivity's native handling so the UnityPlayer
    	// view can draw into it, then uses a 32-bit format without alpha.
    	getWindow().takeSurface(null);
    	getWindow().setFormat(PixelFormat.RGBX_8888);
    	
    	mUnityPlayer = new UnityPlayer(this);
    	setContentView(mUnityPlayer);
    	// Focus goes to the player so key events reach it.
    	mUnityPlayer.requestFocus();  
    	// Runs only after the player view is in place, so dialogs shown during startup appear over
    	// the game.
    	loadNullappStuff();
    }
    
    private void loadNullappStuff()  {
        // The SDK is initialised here because onResume, which runs after onCreate, calls
        // AppEventsLogger.activateApp.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Debug.log(TAG, "loading webconfiguration");
        loadWebConfiguration();
        Debug.log(TAG, "preparing notification if defined");
        prepareNotification();
        prepareRatingRequestDialog();
        // The cast requires the manifest's application class to be AnalyticsApplication, otherwise
        // it throws ClassCastException.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
    }
    
    /**
     * As a field initialiser, the listener exists before onCreate runs, so loadWebConfiguration
     * can pass it to the configurator.
     */
    WebConfiguratorListener promoterListener  = new WebConfiguratorListener() {
		
		@Override
		public void onConfigurationDone() {
            // The interstitial is loaded whether or not a configuration arrived; everything below
            // is skipped when WebConfiguration.NOT_AVAILABLE is true.
            NativeHandler.adNetworkLoader.loadAdmobInterstitial(UnityPlayerNativeActivity.this);
			if (!WebConfiguration.NOT_AVAILABLE) {
                if(WebConfiguration.nullappMoreAppsAdPackage != null) {
                    Debug.log(TAG, "Promoter: more apps ready -> " + WebConfiguration.nullappMoreAppsAdPackage);
                    NativeHandler.MORE_APPS_URL = PromoUrlBuilder.buildUrl(UnityPlayerNativeActivity.this,
                            WebConfiguration.nullappMoreAppsAdPackage, "more_apps_btn");
                }
                else {
                    // With no package configured, the link falls back to the same default
                    // NativeHandler starts with.
                    NativeHandler.MORE_APPS_URL = PromoUrlBuilder.getDefaultLink();
                }
				if(WebConfiguration.EUCookieMessageEnabled) {
					CookieDialog.showCookieDialog(UnityPlayerNativeActivity.this);
				}
                NativeHandler.adNetworkLoader.loadNullappAds(UnityPlayerNativeActivity.this);
                NativeHandler.adNetworkLoader.loadAdditionalAdNetworkSDKs(UnityPlayerNativeActivity.this);
				loadBannerAds();
			}
		}
	};


	
	protected void loadWebConfiguration()  {
		WebConfigurator promoter = new WebConfigurator(this, promoterListener);
		promoter.run();
	}
	
	/**
	 * Empty here; being protected, a subclass can override it to add work at this point in
	 * startup.
	 */
	protected void prepareNotification() {
	
	}
	
	/**
	 * The banner is stored in NativeHandler so that showAdmobBannerAd, hideAdmobBannerAd and
	 * destroy can reach it later.
	 */
	private void loadBannerAds() {
		if(!WebConfiguration.admobBannerEnabled) {
			Debug.log(TAG, "banner ad disabled");
		}
		else {
			Debug.log(TAG, "loading banner ad");
			NativeHandler.admobBanner = new Banner(this);
            NativeHandler.admobBanner.create(getString(R.string.admob_banner_id), AdSize.BANNER, admobBannerPosition());
	        // The request names two test devices and is built fresh for this one load.
	        NativeHandler.admobBanner.loadAd(new AdRequest.Builder()
	        .addTestDevice("39CF5BA308FF6157F3B5ADD1CA17EF54")
	        .addTestDevice("6DF8E8799B94D3BD3CA76583A4E5859D")
	        .build());
	        Debug.log(TAG, "banner ad loaded");
		}
		
	}
	
	/**
	 * The game start is registered before the readiness check, so the current launch counts toward
	 * showing the dialog.
	 */
	protected void prepareRatingRequestDialog() {
		ratingDialog = RatingRequestDialog.create(this);
		ratingDialog.registerGameStart();
		if(ratingDialog.isRatingDialogReady()) {
			ratingDialog.createAndShowDialog(1000L);
		}
	}
	
	/**
	 * The value is passed unchanged to Banner.create as the position; a subclass can override it
	 * to move the banner.
	 */
	protected int admobBannerPosition() {
		return 3;
	}
	
	 
	@Override protected void onDestroy ()
	{
		// The player quits and the banner is released before super.onDestroy tears down the activity.
		mUnityPlayer.quit();
		NativeHandler.destroy();
		super.onDestroy();
	}
	 
	@Override protected void onPause()
	{
		super.onPause();
		// The player is paused after the framework pause, and resumed after the framework resume
		// below.
		mUnityPlayer.pause();
	}
	 
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
        // This runs on every resume, not only at first launch.
        AppEventsLogger.activateApp(this);
	}
	 
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	 
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to the player; other keys take the normal dispatch,
		// which ends in onKeyDown or onKeyUp below and reaches the player there.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	 
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	 
	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
}
