/*
 * Pairs a promoted package id with the local file path of its downloaded image.
 */
package com.beltatix.core.webconfigurator;

public class HouseAd {
	public String packageId;
	public String adImagePath;

	public HouseAd(String packageId, String adImagePath) {
		this.packageId = packageId;
		this.adImagePath = adImagePath;
	}
}
