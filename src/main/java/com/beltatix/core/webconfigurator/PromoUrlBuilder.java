package com.beltatix.core.webconfigurator;

import android.content.Context;

import com.beltatix.core.app.AppUtils;

public class PromoUrlBuilder {

	/** The store page of the promoted package, with a referrer naming this app and the campaign. */
	public static String buildUrl(Context context, String packageId, String campaign) {
		// The referrer's = and & are escaped as %3D and %26, so the store link keeps it as one
		// parameter.
		return "market://details?id=" + packageId + "&referrer=utm_source%3D" + AppUtils.getPackageName(context)
				+ "%26utm_campaign%3D" + campaign;
	}

	/** The house's developer page in the store. */
	public static String getDefaultLink() {
		return "market://search?q=pub:Beltatix";
	}
}
