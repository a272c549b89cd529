// Stand-in for the AdBuddiz SDK: caching makes an ad ready at once; showing one tells the
// delegate it was shown, then, on the main thread, that it was hidden; over a finishing activity it fails.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdBuddiz {
    private static String publisherKey;
    private static AdBuddizDelegate delegate;
    private static boolean ready;

    public static void setPublisherKey(String key) { publisherKey = key; }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate) { delegate = adBuddizDelegate; }

    public static void cacheAds(Activity activity) {
        ready = true;
        delegate.didCacheAd();
    }

    public static boolean isReadyToShowAd(Activity activity) { return ready; }

    public static void showAd(Activity activity) {
        if (activity.isFinishing()) {
            delegate.didFailToShowAd(AdBuddizError.ACTIVITY_FINISHING);
            return;
        }
        Log.i("AdBuddiz", "ad shown for " + publisherKey);
        delegate.didShowAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { delegate.didHideAd(); }
        });
    }
}
