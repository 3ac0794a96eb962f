package com.melvonex.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.MD5Utils;
import com.android.pepe.base.utils.NetUtil;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.stub.SdkServer;
import com.mimetor.sdk.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared set-up of the Robolectric tests: the SDK server stand-in and a way to wait for Task. */
public abstract class SdkTestCase {

    protected SdkServer server;
    protected Application app;
    private final AtomicInteger inFlight = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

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
        // onDestroy stops the code screens' countdown timers, which would otherwise tick into the next test
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Registers an account on the stand-in as RegisterActivity does; returns its uid. */
    protected String register(String name, String pwd) throws Exception {
        AbstractHttpApi api = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
        JSONObject param = new JSONObject().put("username", name).put("password", MD5Utils.md5(pwd));
        String body = api.executeHttpRequestSuccess(api.createHttpPost(Constants.DEBUG_URL + "/user/register",
                NetUtil.getReqString(app, param.put("platform", "android"))));
        return new JSONObject(new AESCrypt().decrypt(body)).getJSONObject("data").getString("uid");
    }

    /** The game's screen: signIn runs GameSDK.init on it, then logs in as the SDK does with a saved account. */
    protected Activity game;

    /** GameSDK.init, registers name/pwd on the stand-in, then GameSDK.login_ag logs it in. */
    protected void signIn(String name, String pwd) throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.init("1001", game, () -> { });
        settle();
        register(name, pwd);
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject result) {
            }

            public void onCancel() {
            }

            public void onFail(JSONObject result) {
            }
        };
        GameSDK.login_ag(game, name, pwd);
        settle();
    }

    protected int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    protected String text(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
