/*
 * Acts as a static bridge between the Unity game and the Android activity, holding the activity,
 * ad loader, banner and more-apps link that UnityPlayerNativeActivity fills in. Each break method
 * stores a BreakCallback in breakCallback and asks the ad loader to show an interstitial for the
 * network chosen in WebConfiguration. The stored callback reports back to the "game" object
 * through UnitySendMessage. Navigation methods open URLs, and like the ad calls they hop to the UI
 * thread through gameActivity. gameActivity and adNetworkLoader must be set before any method here
 * runs, or it throws NullPointerException.
 */
package com.beltatix.unity;

import com.beltatix.core.app.ActivityUtils;
import com.beltatix.core.app.AppUtils;
import com.beltatix.core.debug.Debug;
import com.beltatix.core.webconfigurator.HouseAd;
import com.beltatix.core.webconfigurator.PromoUrlBuilder;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.racer.UnityPlayerNativeActivity;
import com.beltatix.unity.ads.Banner;
import com.beltatix.unity.app.AdNetworkLoader;
import com.beltatix.unity.app.BreakCallback;
import com.unity3d.player.UnityPlayer;

public class NativeHandler {


	private static final String TAG = "UnityNativeHandler";

	/**
	 * Set by the activity's onCreate before any method here uses it.
	 */
	public static AdNetworkLoader adNetworkLoader;


    /**
     * Only the latest break's callback is kept; each break method replaces it.
     */
    public static BreakCallback breakCallback;

	public static UnityPlayerNativeActivity gameActivity;

	/**
	 * Starts as the default link when the class loads and is replaced once the web configuration
	 * completes.
	 */
	public static String MORE_APPS_URL = PromoUrlBuilder.getDefaultLink();

	/**
	 * Not assigned in this class; while it is null, sendNullappIconAdCallback sends nothing.
	 */
	public static HouseAd nullappIconAd = null;
    public static Banner admobBanner = null;
	
	/**
	 * Posts to the UI thread, so the message is sent after this call returns.
	 */
	public static void requestNullappIconAd() {
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendNullappIconAdCallback();	
			}
		});
		
	}
	
	public static void sendNullappIconAdCallback() {
		if(nullappIconAd != null) {
			Debug.log(TAG, "sending house banner params: package="+nullappIconAd.packageId + ", imagePath:" + nullappIconAd.adImagePath);
			try {
				// The URL is sent before the image path in one try block, so if the first send
				// throws, the second is skipped.
				UnityPlayer.UnitySendMessage("game", "SetBannerAdUrl",  PromoUrlBuilder.buildUrl(gameActivity, nullappIconAd.packageId, "nullappIconAd"));
				UnityPlayer.UnitySendMessage("game", "OnBannerAdAvailable", nullappIconAd.adImagePath);
			} catch (Exception e) {
				Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
			}		
		}
	}
		
	public static void onMenuBreak() {
		Debug.log(TAG, "called break: onMenuBreak");
		// When executed, the callback ignores adDisplayed and always notifies the game.
		breakCallback  = new BreakCallback() {
			
			@Override
			public void execute(boolean adDisplayed) {
				sendMenuBreakCallback();				
			}
		};
		showInterstitialAd(WebConfiguration.menuAdNetwork);		
	}
	
	
	public static void onGameEnter() {
		Debug.log(TAG, "called break: onGameEnter");
		breakCallback  = new BreakCallback() {
			
			@Override
			public void execute(boolean adDisplayed) {
				sendGameEnterCallback();
			}
		};
		showInterstitialAd(WebConfiguration.gameEnterAdNetwork);
	}
	
	public static void onGameBreak() {
		Debug.log(TAG, "called break: onGameBreak");
        breakCallback = new BreakCallback() {

            @Override
            public void execute(boolean adDisplayed) {
                sendGameBreakCallback();
            }
        };
		// The fallback is written back into WebConfiguration, so later game breaks use the admob
		// network without logging this warning again.
		if(WebConfiguration.inGameAdNetwork == AdNetworkLoader.AD_NETWORK_DISABLED) {
            Debug.warn(TAG, "no defined ad network. setting admob as default...");
            WebConfiguration.inGameAdNetwork = AdNetworkLoader.AD_NETWORK_ADMOB;
        }
        showInterstitialAd(WebConfiguration.inGameAdNetwork);
	}
	
	public static void onGameExit() {
		Debug.log(TAG, "called break: onGameExit");
		breakCallback  = new BreakCallback() {
			
			@Override
			public void execute(boolean adDisplayed) {
				sendGameExitCallback();				
			}
		};
		showInterstitialAd(WebConfiguration.gameExitAdNetwork);

		
	}
	
	public static void onMenuExit() {
		Debug.log(TAG, "called break: onMenuExit");
		breakCallback  = new BreakCallback() {
			
			@Override
			public void execute(boolean adDisplayed) {
				// After a displayed ad, the activity is finished and the game gets no callback;
				// with no ad, the game is told through OnMenuExitCallback and decides what to do.
				if(adDisplayed) {
					gameActivity.finish();
				}
				else {
					sendMenuExitCallback();	
				}				
			}
		};
		showInterstitialAd(WebConfiguration.menuExitAdNetwork);
		
	}
	
	/**
	 * adNetwork is the network id from WebConfiguration; showInterstitial runs on the UI thread.
	 */
	private static void showInterstitialAd(final int adNetwork) {
		// The network id is captured as a final parameter so the Runnable can read it once it runs
		// on the UI thread.
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Debug.log(TAG, "looking for ad network at this break...");
				adNetworkLoader.showInterstitial(adNetwork, gameActivity);
			}
		});
	}
	
	public static void toURL(final String url) {
		// A null URL is dropped silently, with nothing posted to the UI thread.
		if(url!=null) {
			gameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ActivityUtils.goToUrl(gameActivity, url);
				}
			});			
		}
	}
	
	public static void toGooglePlay() {
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ActivityUtils.goToUrl(gameActivity, "market://details?id=" + AppUtils.getPackageName(gameActivity));
				
			}
		});
	}
	
	public static void toMoreApps() {
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// MORE_APPS_URL is read when the Runnable runs, so it picks up a value set by the
				// configuration after this call was posted.
				ActivityUtils.goToUrl(gameActivity, MORE_APPS_URL);
				
			}
		});
	}
	
	public static void toYoutube() {
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ActivityUtils.goToUrl(gameActivity, WebConfiguration.youtubeUrl);
				
			}
		});
	}


	public static void showAdmobBannerAd() {
        // When the banner was never created, because it was disabled, or after destroy, showing
        // and hiding do nothing.
        if(admobBanner != null) {
            admobBanner.show();
        }
	}
	public static void hideAdmobBannerAd() {
        if(admobBanner != null) {
            admobBanner.hide();

        }
	}

	/**
	 * Releases only the banner and clears admobBanner; the activity and the other static fields
	 * are left as they are.
	 */
	public static void destroy() {
        if(admobBanner != null) {
            admobBanner.destroy();
            // Clearing the field makes later show and hide calls no-ops and keeps the banner from
            // being destroyed twice.
            admobBanner = null;
        }
	}
	
	/**
	 * Each send method passes an empty string to the "game" object; a failure is logged and not
	 * rethrown, so the caller goes on.
	 */
	public static void sendMenuBreakCallback() {
		try {
			UnityPlayer.UnitySendMessage("game", "OnMenuBreakCallback", "");
		} catch (Exception e) {
			Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
		}
	}
	
	public static void sendGameEnterCallback() {
		try {
			UnityPlayer.UnitySendMessage("game", "OnGameEnterCallback", "");
		} catch (Exception e) {
			Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
		}
	}
	
	public static void sendGameBreakCallback() {
		try {
			UnityPlayer.UnitySendMessage("game", "OnGameBreakCallback", "");
		} catch (Exception e) {
			Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
		}
	}
	public static void sendGameExitCallback() {
		try {
			UnityPlayer.UnitySendMessage("game", "OnGameExitCallback", "");
		} catch (Exception e) {
			Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
		}
	}
	
	public static void sendMenuExitCallback() {
		try {
			UnityPlayer.UnitySendMessage("game", "OnMenuExitCallback", "");
		} catch (Exception e) {
			Debug.error(TAG, "UnitySendMessage failed" + e.getMessage());
		}
	}
	
}
