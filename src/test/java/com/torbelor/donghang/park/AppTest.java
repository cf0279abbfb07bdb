/*
 * Base class for the app's Robolectric tests. Before each test it clears the Rxbus singleton, the
 * FileProvider path cache and the VersionRequest uploading flag, sets JCollectionAuth off, and
 * makes a fresh data folder that write fills and startBackend serves. Helpers start HomeActivity
 * once its page shows, read private fields, feed bridge messages in as the page would, assert that
 * an action exits the process with status 0, and pump the main looper while worker threads finish.
 */
package com.torbelor.donghang.park;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.torbelor.donghang.park.activity.HomeActivity;
import com.torbelor.donghang.park.http.request.VersionRequest;
import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.view.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.jiguang.api.utils.JCollectionAuth;

/** Shared set-up: app singletons reset, a backend stand-in on base_url's port, waiting for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File data;
    /**
     * Stays null unless a test calls startBackend, which is why stopBackend checks it.
     */
    private HttpServer server;

    @Before
    public void resetApp() throws Exception {
        // Static state can outlive one test, so Rxbus's instance field is set to null and
        // FileProvider's sCache map is emptied through reflection before each test.
        Field bus = Rxbus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        VersionRequest.isUploading = false;
        JCollectionAuth.setAuth(null, false);
        data = folder.newFolder("data");
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected void startBackend() throws Exception {
        server = Backend.start(data, 18080);
    }

    protected void write(String name, String text) throws Exception {
        // name may contain subfolders, e.g. files/ad.png; parent folders are made first and the
        // text is written as UTF-8, replacing any old content.
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    protected HomeActivity startHome() throws Exception {
        // The agreement flag is stored first, as an accepted agreement would leave it;
        // String.valueOf turns a still-null URL into "null", so the check stays false instead of
        // throwing while the page is not loaded yet.
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> String.valueOf(webView(home).getUrl()).endsWith("/dist/index.html"));
        return home;
    }

    protected static Object field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses until one declares the field,
        // so private fields of parent classes are reachable; when no class has it, getSuperclass
        // ends at null and the next lookup throws NullPointerException.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last URL the web view loaded: a page, or a javascript: call of the bridge. */
    protected static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** A message from the page, as the bridge's JS interface receives it. */
    protected static void fromPage(Activity activity, String json) {
        ((BridgeWebView) shadowOf(webView(activity)).getJavascriptInterface("AndroidBridge")).send(json);
        // send only posts its work, so the main looper is idled to run that work before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("removal")
    protected static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes except exit, which throws instead of stopping the JVM, so
        // a System.exit inside action surfaces below as a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws AssertionError, which the catch does not take, so the test fails when
            // action returns normally.
            fail("no exit");
        } catch (SecurityException e) {
            // Only status 0 passes; any other exit code fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored whatever happened, so later code runs as before.
            System.setSecurityManager(previous);
        }
    }

    /** Runs the main looper until done, or for about ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 500);
    }

    protected static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        // Each round idles the main looper and then sleeps 20 ms of real time so worker threads
        // such as the asset copy can progress; 50 rounds cap the wait near one second.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever the final round posted, even when the condition already held
        // or the rounds ran out; waitFor never fails by itself, so callers assert afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
