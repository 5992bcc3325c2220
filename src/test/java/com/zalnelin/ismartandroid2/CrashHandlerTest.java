/*
 * Checks that CrashHandler's init puts in a default uncaught-exception handler that passes each
 * crash on to the handler it replaced and writes one file into the app's crash folder. It also
 * checks that a second init, with CloudStandIn running, empties that folder. The finally block
 * restores the earlier handler and stops the server even when an assertion fails.
 */
package com.zalnelin.ismartandroid2;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
        // Installed before init so CrashHandler finds it as the current handler; the one-element
        // array lets the lambda record what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CloudServer cloud = CloudStandIn.start();
        try {
            CrashHandler.getInstance().init(app, app);
            RuntimeException boom = new RuntimeException("boom");
            // Calls the handler that init put in place, directly on the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passedOn[0]);
            File dir = new File(app.getFilesDir(), "crash");
            assertEquals(1, dir.list().length);
            CrashHandler.getInstance().init(app, app);
            until(() -> dir.list().length == 0);
        } finally {
            CloudStandIn.stop(cloud);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
