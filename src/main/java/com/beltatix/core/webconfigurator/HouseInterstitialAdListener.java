/*
 * Hears when a house interstitial's image is tapped and when Close dismisses it.
 */
package com.beltatix.core.webconfigurator;

public interface HouseInterstitialAdListener {
	void onAdClicked();

	void onClosed();
}
