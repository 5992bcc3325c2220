package com.zalnelin.ismartandroid2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zalnelin.stubs.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsLoggedAndItsLogUploadedOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CloudServer cloud = new CloudServer();
        cloud.start(0, 0);
        String url = System.getProperty("ismart.cloud.url");
        System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
        try {
            CrashHandler.getInstance().init(app, app);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passedOn[0]);
            File dir = new File(app.getFilesDir(), "crash");
            assertEquals(1, dir.list().length);
            CrashHandler.getInstance().init(app, app);
            long end = System.currentTimeMillis() + 10000;
            while (dir.list().length > 0 && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, dir.list().length);
        } finally {
            cloud.stop();
            System.setProperty("ismart.cloud.url", url);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
