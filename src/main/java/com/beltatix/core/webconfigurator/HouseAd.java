package com.beltatix.core.webconfigurator;

/**
 * A downloaded house ad: the promoted package and the local file of its image.
 */
public class HouseAd {
	public String packageId;
	public String adImagePath;

	public HouseAd(String packageId, String adImagePath) {
		this.packageId = packageId;
		this.adImagePath = adImagePath;
	}
}
