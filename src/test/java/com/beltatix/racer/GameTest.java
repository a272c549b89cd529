/*
 * Robolectric tests that launch the manifest's launcher activity and check start-up, the web
 * configuration, ad breaks, house ads, the banner, links and the rating dialog through
 * NativeHandler's static API and through the lines the SDK classes log. Tests that call serve run
 * a local GameServer over stubs/server so the configuration and house-ad images load; the rest
 * take the path where no configuration is available. Downloads run on background threads, so the
 * helpers poll conditions while idling the main looper, which runs posted work only when idled.
 */
package com.beltatix.racer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltatix.core.webconfigurator.HouseInterstitialAd;
import com.beltatix.core.webconfigurator.PromoUrlBuilder;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.stubs.GameServer;
import com.beltatix.unity.NativeHandler;
import com.beltatix.unity.analytics.AnalyticsApplication;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    static final String STORE = "market://details?id=com.beltatix.";
    /**
     * The referrer PromoUrlBuilder.buildUrl appends for this app: %3D and %26 encode = and &
     * inside the parameter, and the campaign name follows.
     */
    static final String REFERRER = "&referrer=utm_source%3Dcom.beltatix.racer%26utm_campaign%3D";
    /**
     * Logged under AdNetworkLoader's tag when the served configuration loads, and absent without
     * one.
     */
    static final String LOADING_ADBUDDIZ = "AdBuddiz found. loading SDK...";

    HttpServer server;
    ActivityController<UnityPlayerNativeActivity> controller;
    UnityPlayerNativeActivity activity;

    @Before
    public void resetStatics() {
        // Robolectric keeps static fields from one test to the next.
        WebConfiguration.NOT_AVAILABLE = true;
        // Starts each test from the default developer page, which configurationNotAvailable
        // expects to survive.
        NativeHandler.MORE_APPS_URL = PromoUrlBuilder.getDefaultLink();
        // Cleared so waits on nullappIconAd and checks on admobBanner see only this test's
        // loading.
        NativeHandler.nullappIconAd = null;
        NativeHandler.admobBanner = null;
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges; server is null when the
        // test never called serve.
        if (server != null) server.stop(0);
    }

    void serve() throws Exception {
        // Serves the files under stubs/server; the relative path resolves against the test run's
        // working directory.
        server = GameServer.start(new File("stubs/server"));
    }

    /** Launches the manifest's launcher activity; returns once its web configuration is done. */
    void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest launches UnityPlayerNativeActivity, so the tests drive the same
        // entry point a device would.
        assertEquals(UnityPlayerNativeActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup();
        activity = controller.get();
        // The InterstitialAd these tests run with is loaded as soon as loadAd runs, so this waits
        // until the app has requested its AdMob interstitial.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return NativeHandler.adNetworkLoader.admobInterstitialAd.isLoaded(); }
        });
    }

    void startWithHouseAds() throws Exception {
        serve();
        start();
        // The icon and the interstitials download on separate threads; the wait ends once the icon
        // arrived and at least one interstitial was added.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return NativeHandler.nullappIconAd != null && HouseInterstitialAd.isReady(); }
        });
        // isReady turns true with the first interstitial, so this sleep gives the second download
        // time before idle runs its posted add; houseInterstitial relies on both.
        Thread.sleep(300); // the second interstitial
        idle();
    }

    /** Runs the main looper until the condition holds, while the background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 polls 10 ms apart, about 5 seconds; each idle runs what background threads
        // posted to the main looper meanwhile.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing.
        assertTrue(condition.call());
    }

    static void idle() {
        // Runs the tasks already due on the main looper; delayed posts wait for the clock to
        // advance, as in gameStart.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void onOtherThread(Runnable runnable) throws Exception {
        Thread thread = new Thread(runnable);
        thread.start();
        // Joining before idle ensures everything the call posted from the other thread is queued
        // before the main looper runs it, as when Unity calls from its own thread.
        thread.join();
        idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // ShadowLog records android.util.Log calls, so the logged lines serve as a record of which
        // SDK and player calls happened.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** How often Unity's game object got the callback. */
    static int sent(String callback) {
        // Counts exact entries under the Unity tag, so sent("OnMenuBreakCallback") matches each
        // game.OnMenuBreakCallback() line.
        return Collections.frequency(logs("Unity"), "game." + callback + "()");
    }

    /** The URL of the next ACTION_VIEW intent the app started, or null. */
    String nextUrl() {
        // Removes the started intent from Robolectric's queue, so consecutive calls read intents
        // in the order they were started, and null means none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        // Any started activity must be a view intent; any other action fails the test here.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    // Start and player

    @Test
    public void startsTheGame() throws Exception {
        startWithHouseAds();
        // The Unity player is the content frame's first child; the banner, when present, follows
        // it, as the banner test reads.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, NativeHandler.gameActivity);
        assertNotNull(NativeHandler.adNetworkLoader);
        // Proves the Facebook SDK was initialised with this app's context.
        assertTrue(logs("Facebook").contains("sdkInitialize com.beltatix.racer"));
        assertFalse(WebConfiguration.NOT_AVAILABLE);
        assertNotNull(activity.mTracker);
        // Same instance as the Application's, since getDefaultTracker creates it once and returns
        // it after that.
        assertSame(activity.mTracker, ((AnalyticsApplication) activity.getApplication()).getDefaultTracker());
    }

    @Test
    public void playerFollowsTheActivity() throws Exception {
        start();
        // Drops the start-up lines, so the list below holds only what this test forwards to the
        // player.
        ShadowLog.clear();
        controller.pause().resume().windowFocusChanged(false);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The expected "configurationChanged 2" entry is this value: ORIENTATION_LANDSCAPE is 2.
        controller.configurationChange(landscape);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor makes an ACTION_MULTIPLE event carrying the characters "ab"; it is
        // still forwarded as a KeyEvent, the third such entry.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Generic motion goes through its own dispatch method and yields the second MotionEvent
        // entry.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // stop adds no entry; the closing pause and destroy give the final "pause" and "quit".
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged false", "configurationChanged 2",
                "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent", "pause", "quit"), logs("Unity"));
    }

    // Web configuration

    @Test
    public void configurationLoaded() throws Exception {
        startWithHouseAds();
        assertFalse(WebConfiguration.NOT_AVAILABLE);
        // JSON arrays become String[] through WebConfigurator.read, in the file's order.
        assertArrayEquals(new String[] {"com.beltatix.drift", "com.beltatix.rally"}, WebConfiguration.nullappInterstitialPackages);
        assertEquals(3, WebConfiguration.inGameAdNetwork);
        assertTrue(logs("AdNetworkLoader").contains(LOADING_ADBUDDIZ));
        // Compare configurationNotAvailable, where no banner is created.
        assertNotNull(NativeHandler.admobBanner);
    }

    @Test
    public void configurationNotAvailable() throws Exception {
        // Without serve no server answers, so the fetch fails and the defaults stay.
        start();
        assertTrue(WebConfiguration.NOT_AVAILABLE);
        assertEquals(PromoUrlBuilder.getDefaultLink(), NativeHandler.MORE_APPS_URL);
        assertNull(NativeHandler.admobBanner);
        // No dialog at all appears without a configuration, the cookie notice included.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(logs("AdNetworkLoader").contains(LOADING_ADBUDDIZ));
    }

    @Test
    public void moreAppsLink() throws Exception {
        serve();
        start();
        // Built from the served nullappMoreAppsAdPackage with the campaign more_apps_btn.
        assertEquals(STORE + "drift" + REFERRER + "more_apps_btn", NativeHandler.MORE_APPS_URL);
        WebConfiguration.nullappMoreAppsAdPackage = null;
        // Calling the listener again on the test thread repeats the configuration handling; a null
        // package falls back to the default developer page.
        activity.promoterListener.onConfigurationDone();
        assertEquals(PromoUrlBuilder.getDefaultLink(), NativeHandler.MORE_APPS_URL);
    }

    @Test
    public void cookieNotice() throws Exception {
        serve();
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.cookie_message), shadowOf(notice).getMessage().toString());
        // The click posts the dismissal, which idle then runs.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());
        WebConfiguration.EUCookieMessageEnabled = false;
        activity.promoterListener.onConfigurationDone();
        // With the flag off, handling the configuration again shows nothing new, so the latest
        // dialog is still the first notice.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Ads

    /** The image (0) and the Close button (1) of the house interstitial on show. */
    static View houseAd(int child) {
        // Searches the dialog's window; the content frame's first child is the LinearLayout that
        // HouseInterstitialAd.show builds.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(child);
    }

    @Test
    public void adBreaks() throws Exception {
        startWithHouseAds();
        NativeHandler.onMenuBreak();
        // The menu break's callback is posted to the main looper, so it counts only after idle.
        idle();
        assertEquals(1, sent("OnMenuBreakCallback"));
        NativeHandler.onGameEnter();
        // Game enter reports asynchronously: zero before idle, then one, with one AdBuddiz line
        // logged on the way.
        assertEquals(0, sent("OnGameEnterCallback"));
        idle();
        assertEquals(1, logs("AdBuddiz").size());
        assertEquals(1, sent("OnGameEnterCallback"));
        NativeHandler.onGameBreak();
        // Closing the house interstitial (child 1) is what sends OnGameBreakCallback, at once and
        // without idle.
        houseAd(1).performClick();
        assertEquals(1, sent("OnGameBreakCallback"));
        NativeHandler.onGameExit();
        assertEquals(1, sent("OnGameExitCallback"));

        // The break is expected to change network 0 into 1, as the next assert checks, and still
        // to report.
        WebConfiguration.inGameAdNetwork = 0;
        NativeHandler.onGameBreak();
        idle();
        assertEquals(1, WebConfiguration.inGameAdNetwork);
        assertEquals(2, sent("OnGameBreakCallback"));

        NativeHandler.onMenuExit();
        idle();
        // After the first menu exit the activity is finishing, but no OnMenuExitCallback has been
        // sent yet.
        assertTrue(activity.isFinishing());
        assertEquals(0, sent("OnMenuExitCallback"));
        // loadAd was never called on this new instance, so isLoaded is false and the exit reports
        // at once.
        NativeHandler.adNetworkLoader.admobInterstitialAd = new InterstitialAd(activity); // not loaded yet
        NativeHandler.onMenuExit();
        assertEquals(1, sent("OnMenuExitCallback"));
        WebConfiguration.menuExitAdNetwork = 2; // AdBuddiz is ready but fails over a finishing activity
        NativeHandler.onMenuExit();
        // The callback is still sent synchronously, bringing the count to two.
        assertEquals(2, sent("OnMenuExitCallback"));
    }

    @Test
    public void houseIconAd() throws Exception {
        startWithHouseAds();
        String image = NativeHandler.nullappIconAd.adImagePath;
        // The pixel check proves the file at adImagePath is the served icon image.
        assertEquals(Color.rgb(220, 40, 40), BitmapFactory.decodeFile(image).getPixel(0, 0));
        // The two messages must come adjacent and in this order: the store URL with campaign
        // nullappIconAd, then the image path.
        List<String> sent = Arrays.asList("game.SetBannerAdUrl(" + STORE + "drift" + REFERRER + "nullappIconAd)",
                "game.OnBannerAdAvailable(" + image + ")");
        // indexOfSubList finds the first adjacent run; a later lastIndexOfSubList proves that
        // requestNullappIconAd sent the pair again.
        int first = Collections.indexOfSubList(logs("Unity"), sent);
        assertTrue(first >= 0);
        NativeHandler.requestNullappIconAd();
        assertTrue(Collections.lastIndexOfSubList(logs("Unity"), sent) > first);

        // A package the server lacks makes the icon download fail; the loader logs that and still
        // loads the interstitials.
        WebConfiguration.nullappIconAdPackage = "com.beltatix.missing";
        NativeHandler.adNetworkLoader.loadNullappAds(activity);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return logs("AdNetworkLoader").contains("icon ads download failed! loading interstitial ads") && HouseInterstitialAd.isReady();
            }
        });
    }

    @Test
    public void houseInterstitial() throws Exception {
        startWithHouseAds();
        // Ads are added in package order on one thread, and show picks next++ % size: next 0 gives
        // index 0 (drift), next 1 gives index 1 (rally). With only one ad loaded, both breaks
        // would show drift.
        for (String game : new String[] {"drift", "rally"}) {
            NativeHandler.onGameBreak();
            Dialog dialog = ShadowDialog.getLatestDialog();
            houseAd(0).performClick();
            // nextUrl removes the single view intent the tap started.
            assertEquals(STORE + game + REFERRER + "nullappInterstitial", nextUrl());
            assertTrue(dialog.isShowing());
            houseAd(1).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(2, sent("OnGameBreakCallback")); // only the close reports
    }

    @Test
    public void banner() throws Exception {
        serve();
        start();
        // Child 1 of the content frame is the banner added after the player; its gravity is the
        // position passed to Banner.create.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Hidden from another thread, as Unity would call it; the change is posted to the UI
        // thread, and onOtherThread's idle applies it before the check.
        onOtherThread(new Runnable() {
            @Override public void run() { NativeHandler.hideAdmobBannerAd(); }
        });
        assertEquals(View.GONE, banner.getVisibility());
        // Called on the test thread, which Robolectric runs as the main thread, so runOnUiThread
        // runs the change at once.
        NativeHandler.showAdmobBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        onOtherThread(new Runnable() {
            @Override public void run() { NativeHandler.destroy(); }
        });
        // destroy detaches the view from its parent on the UI thread.
        assertNull(banner.getParent());
    }

    // Links and rating

    @Test
    public void links() throws Exception {
        serve();
        start();
        NativeHandler.toURL("https://example.com/");
        assertEquals("https://example.com/", nextUrl());
        // toURL(null) must start nothing.
        NativeHandler.toURL(null);
        assertNull(nextUrl());
        NativeHandler.toGooglePlay();
        // The app's own store page, with no referrer.
        assertEquals(STORE + "racer", nextUrl());
        NativeHandler.toMoreApps();
        assertEquals(NativeHandler.MORE_APPS_URL, nextUrl());
        NativeHandler.toYoutube();
        assertEquals("https://www.youtube.com/results?search_query=beltatix", nextUrl());
    }

    /** Starts the game once more: the rating dialog that shows after the delay, or null. */
    AlertDialog gameStart() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Advances the main looper's clock by one second to run the delayed post, so the start's
        // rating delay must be at most one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog as before means no new one was shown.
        return dialog == before ? null : dialog;
    }

    /** Answers the dialog of the 3rd start from now, none before. */
    void answerAtThirdStart(int button) throws Exception {
        // Starts 1 and 2 show nothing; start 3 reaches STARTS_BEFORE_ASKING and shows the dialog
        // whose button is clicked.
        assertNull(gameStart());
        assertNull(gameStart());
        gameStart().getButton(button).performClick();
        idle();
    }

    @Test
    public void ratingRequest() throws Exception {
        // Later resets the count to 0, so the next dialog again takes three starts.
        answerAtThirdStart(DialogInterface.BUTTON_NEUTRAL); // Later
        answerAtThirdStart(DialogInterface.BUTTON_POSITIVE); // Rate
        assertEquals(STORE + "racer", nextUrl());
        // After Rate, DONE holds, so a further start shows nothing.
        assertNull(gameStart());
    }

    @Test
    public void ratingDeclined() throws Exception {
        answerAtThirdStart(DialogInterface.BUTTON_NEGATIVE); // No thanks
        // No thanks opens no store page.
        assertNull(nextUrl());
        assertNull(gameStart());
    }
}
