package com.melvonex.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvonex.game.android.stub.SdkServer;
import com.mimetor.sdk.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared set-up of the Robolectric tests: the SDK server stand-in and a way to wait for Task. */
public abstract class SdkTestCase {

    protected SdkServer server;
    protected Application app;
    private final AtomicInteger inFlight = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SdkServer();
        server.start();
        Constants.DEBUG_URL = server.url();
        Constants.DEBUG_URL_HTTP = server.url();
        // what GameSDK.init does first, for tests that open a screen directly
        Constants.utils.init(app);
        Config.initImageLoader(app);
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            inFlight.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopServer() {
        server.stop();
        pool.shutdownNow();
    }

    /** Lets every running Task finish and the main looper run what they posted. */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (inFlight.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (inFlight.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("requests still running");
    }

    /** Builds the next Activity that was started from the application, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
