package com.dalnobex.bengda;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.entity.AuthCodeData;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.login.UserHelper;
import com.dalnobex.bengda.tools.OneSDKInitHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against an in-process stand-in server, started once per test
 * class before the application is created, with the settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("bengda.config.url", server.getConfigUrl());
        System.setProperty("bengda.update.url", server.getUpdateUrl());
        System.setProperty("bengda.media.url", server.getMediaUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Static app state outlives a test, so a config from an earlier class's server may still be
     * held: it is dropped, and the test starts once the application's own request has brought
     * this server's config.
     */
    @Before
    public void waitForThisServersConfig() throws Exception {
        BdConfig.setDynamicConfig(null);
        // FileProvider keeps the first test's files folders; each test has its own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // Screens of earlier tests are never destroyed: a fresh event bus keeps them from
        // answering this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        waitFor("the dynamic config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BdConfig.getDynamicConfig() != null;
            }
        });
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending replies arrive for a while, for checks that nothing (more) happens. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the launcher (the config is already there, see waitForThisServersConfig) and gives
     * its window the focus, as the system does, which sizes BaseActivity's status placeholder.
     */
    public static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    /** Logs in by phone through the app's own request and session code; returns the user. */
    public static UserInfo loginByPhone(final String phone) {
        final AtomicReference<String> captchaKey = new AtomicReference<>();
        UserHttpManager.getInstance().sendAuthCode(phone, 1, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                captchaKey.set(((AuthCodeData) response).getD().getCaptchaKey());
            }
        });
        waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return captchaKey.get() != null;
            }
        });
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        UserHelper.login(phone, server.lastCaptcha(phone), 0, OneSDKInitHelper.getDevicesId(), captchaKey.get(),
                new UserHelper.OnLoginListener() {
                    @Override
                    public void onLogin(UserInfo userInfo) {
                        user.set(userInfo);
                    }

                    @Override
                    public void onLogout() {
                    }

                    @Override
                    public void onRegister(UserInfo userInfo) {
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        fail(errorMsg);
                    }
                });
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.get() != null;
            }
        });
        assertNotNull(user.get().getKey());
        return user.get();
    }
}
