package com.beltatix.racer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beltatix.core.webconfigurator.PromoUrlBuilder;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.stubs.GameServer;
import com.beltatix.unity.NativeHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the game as the launcher does, with or without the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    HttpServer server;
    ActivityController<UnityPlayerNativeActivity> controller;
    UnityPlayerNativeActivity activity;

    @Before
    public void resetStatics() {
        // Robolectric keeps static fields from one test to the next.
        WebConfiguration.NOT_AVAILABLE = true;
        NativeHandler.MORE_APPS_URL = PromoUrlBuilder.getDefaultLink();
        NativeHandler.nullappIconAd = null;
        NativeHandler.admobBanner = null;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    void serve() throws Exception {
        server = GameServer.start(new File("stubs/server"));
    }

    /** Launches the manifest's launcher activity and waits until its web configuration is done. */
    UnityPlayerNativeActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup();
        activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return NativeHandler.adNetworkLoader.admobInterstitialAd.isLoaded(); }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, while the background threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    static void onOtherThread(Runnable runnable) throws Exception {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    String nextUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }
}
