package com.torbelor.donghang.park;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbelor.donghang.park.http.request.VersionRequest;
import com.torbelor.donghang.park.utils.Rxbus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.jiguang.api.utils.JCollectionAuth;

/** Shared set-up: app singletons reset, a backend stand-in on base_url's port, waiting for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File data;
    private HttpServer server;

    @Before
    public void resetApp() throws Exception {
        Field bus = Rxbus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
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
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
