/*
 * Receives the result of AdLoader.loadSingleAd on the UI thread: the ad, or the exception text.
 */
package com.beltatix.core.webconfigurator;

public interface AdLoaderListener {
	void onSingleAdLoaded(HouseAd ad);

	void onLoadFailed(String msg);
}
