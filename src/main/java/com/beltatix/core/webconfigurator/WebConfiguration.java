package com.beltatix.core.webconfigurator;

/**
 * The web configuration, filled by WebConfigurator from the game's server. The networks take
 * AdNetworkLoader's AD_NETWORK_ constants.
 */
public class WebConfiguration {

	/** True until the configuration was read, and when it could not be. */
	public static boolean NOT_AVAILABLE = true;

	/** Base URL of the game's server, for the house-ad loaders. */
	public static String serverUrl;

	/**
	 * Names must match config.json keys exactly, since WebConfigurator sets these by reflection;
	 * renaming a field ignores its key.
	 */
	public static String nullappMoreAppsAdPackage;
	public static String nullappIconAdPackage;
	public static String[] nullappInterstitialPackages;
	public static boolean EUCookieMessageEnabled;
	public static boolean admobBannerEnabled;
	/**
	 * A key missing from the file leaves the field's previous value, 0 at first.
	 */
	public static int menuAdNetwork;
	public static int gameEnterAdNetwork;
	public static int inGameAdNetwork;
	public static int gameExitAdNetwork;
	public static int menuExitAdNetwork;
	public static String youtubeUrl;

	/** True when any of the five breaks uses the network. */
	public static boolean isAdNetworkSet(int adNetwork) {
		return menuAdNetwork == adNetwork || gameEnterAdNetwork == adNetwork || inGameAdNetwork == adNetwork
				|| gameExitAdNetwork == adNetwork || menuExitAdNetwork == adNetwork;
	}
}
