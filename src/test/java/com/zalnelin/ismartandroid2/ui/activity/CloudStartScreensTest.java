package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.settings.AddProductDeviceActivity;
import com.zalnelin.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The settings, start, package and product screens against the cloud stand-in. */
public class CloudStartScreensTest extends CloudScreenBase {
    @Test
    public void logOutUploadsTheChangedDataFirst() throws Exception {
        loggedIn("sun", "secret1");
        // With local data marked as changed, logging out goes through two confirmations, and both
        // are answered with RESULTCODE below.
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
        UserSettingActivity settings = open(UserSettingActivity.class, new Intent());
        settings.findViewById(R.id.exit_btn).performClick();
        shadowOf(settings).receiveResult(started(settings, DelDialog.class), DelDialog.RESULTCODE, null);
        shadowOf(settings).receiveResult(started(settings, DelDialog.class), DelDialog.RESULTCODE, null);
        // The logout ends at the splash screen with no current user.
        started(settings, SplashActivity.class);
        assertNull(app.getIsmartuser());
        // After logout the download reply contains 100004. After logging in again it contains
        // Configuration, which shows the upload was stored under the account.
        assertTrue(call(RemoteUserService::DownloadUserConfiguration).contains("100004"));
        call(h -> RemoteUserService.CheckLogin("sun", "secret1", h));
        assertTrue(call(RemoteUserService::DownloadUserConfiguration).contains("Configuration"));
    }

    @Test
    public void packageIsLoadedFromItsQrText() throws Exception {
        loggedIn("zhou", "secret1");
        home();
        PackageScanActivity scan = open(PackageScanActivity.class, new Intent());
        scan.findViewById(R.id.btn_scan).performClick();
        // The capture screen's result carries the QR text as JSON with pkgid and pwd, as a scan
        // would return it.
        shadowOf(scan).receiveResult(started(scan, MipcaActivityCapture.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"pkgid\":\"P1001\",\"pwd\":\"123456\"}"));
        started(scan, MainActivity.class);
        // Loading the package adds its gateway and exactly one OUTLET device.
        assertEquals("00-12-4B-00-0A-0B-0C-01", GatewayManager.getInstance().getAllGateway().get(0).getBoxId());
        assertEquals(1, DeviceManager.getInstance().getDeviceByType("OUTLET").size());
    }

    @Test
    public void productIsFoundByItsTypedCode() throws Exception {
        ManuallyEnterCodeActivity enter = open(ManuallyEnterCodeActivity.class, new Intent());
        type(enter, R.id.editText, "10001");
        enter.findViewById(R.id.okBtn).performClick();
        // The typed code comes back as a barcode extra that names OUTLET.
        assertTrue(started(enter, AddProductDeviceActivity.class).getStringExtra("barcode").contains("OUTLET"));
    }

    @Test
    public void aTypedCodesReplyAfterTheScreenIsDestroyedIsHarmless() throws Exception {
        ActivityController<ManuallyEnterCodeActivity> left = Robolectric.buildActivity(ManuallyEnterCodeActivity.class,
                new Intent(app, ManuallyEnterCodeActivity.class)).setup();
        type(left.get(), R.id.editText, "10001");
        left.get().findViewById(R.id.okBtn).performClick();
        // The screen is torn down right after the click, while its query may still be pending.
        left.pause().stop().destroy();
        // A later query's reply: the screen's reply is in by then.
        call(h -> RemoteDeviceControlService.getinstance().queryCodes("10001", h));
    }

    @Test
    public void savedAccountLogsInAtStartAndANewerVersionIsOffered() throws Exception {
        loggedIn("wu", "secret1");
        home();
        // The in-memory user is dropped while the saved CONFIG login stays, so the splash has to
        // log in from the saved one.
        app.setIsmartuser(null);
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        System.setProperty("cloud.verCode", "2");
        try {
            open(SplashActivity.class, new Intent());
            // The wait covers both the login and the version check coming back.
            until(() -> app.getIsmartuser() != null && app.newVersion);
            VersionUpdateActivity update = open(VersionUpdateActivity.class, new Intent());
            assertEquals(View.VISIBLE, update.findViewById(R.id.downloadBtn).getVisibility());
            // The update page is loaded from a URL ending in /update.html.
            assertTrue(shadowOf((WebView) update.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/update.html"));
        } finally {
            System.clearProperty("cloud.verCode");
        }
    }

    @Test
    public void signingInFromTheSplashOpensTheMainScreenOnceAndALeftSplashNone() throws Exception {
        registered("zheng", "secret1");
        home();
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup();
        ((ViewGroup) c.get().findViewById(R.id.login_panel)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(c.get()).getNextStartedActivityForResult();
        // The splash is paused and stopped while login is in front, as it is on a device.
        c.pause().stop();
        LoginActivity login = open(LoginActivity.class, toLogin.intent);
        type(login, R.id.loginName, "zheng");
        type(login, R.id.loginPsw, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        until(login::isFinishing);
        // The splash is restarted, given the login's result, and then resumed, the order in which
        // a real return reaches it.
        c.restart();
        shadowOf(c.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        c.resume();
        // Exactly one main screen may start, not one per path that reacts to the login.
        assertEquals(1, mainScreensStartedIn3s(c.get()));
        SplashActivity left = open(SplashActivity.class, new Intent()); // the account is saved now
        // Leaving a splash that could log in from the saved account must not start a main screen
        // later.
        left.onBackPressed();
        assertEquals(0, mainScreensStartedIn3s(left));
    }

    /**
     * Runs 30 rounds of 100 ms main-looper time plus a 20 ms real sleep, so background replies can
     * land within 3 s of looper time; every started intent is drained and only MainActivity starts
     * are counted.
     */
    private static int mainScreensStartedIn3s(Activity splash) throws Exception {
        int mains = 0;
        for (int t = 0; t < 30; t++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                mains += i.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
            }
        }
        return mains;
    }
}
