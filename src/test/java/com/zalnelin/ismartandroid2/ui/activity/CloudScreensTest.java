package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.GateOnlineStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.TipDialog;
import com.zalnelin.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayBox;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account and cloud screens as a new user works them, against the cloud stand-in. */
public class CloudScreensTest extends CloudScreenBase {
    @Test
    public void registerWithThePrintedCodeThenLogIn() throws Exception {
        final UserRegisterVerifyActivity verify = open(UserRegisterVerifyActivity.class, new Intent());
        type(verify, R.id.cellphone, "13800138000");
        verify.findViewById(R.id.sendverifycode).performClick();
        // The tip dialog follows the send, and only after it appears is the printed code read.
        started(verify, TipDialog.class);
        type(verify, R.id.verifycode, printedCode("13800138000"));
        verify.findViewById(R.id.nextBtn).performClick();
        Intent next = started(verify, RegisterActivity.class);
        // The typed phone number is passed on to the register screen as MobileNo.
        assertEquals("13800138000", next.getStringExtra("MobileNo"));

        final RegisterActivity register = open(RegisterActivity.class, next);
        type(register, R.id.emailEditText, "li@example.com");
        type(register, R.id.loginNameEdit, "li");
        type(register, R.id.pwdEdit, "secret1");
        type(register, R.id.pwdAgainEdit, "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        Intent confirm = started(register, CustomDialog.class);
        // The confirmation is answered with RESULT_OK by feeding its intent back, as a tap on OK
        // would.
        shadowOf(register).receiveResult(confirm, Activity.RESULT_OK, null);
        until(register::isFinishing);
        // Success shows both as result code 200 and as the app's current user carrying the new
        // name.
        assertEquals(200, shadowOf(register).getResultCode());
        assertEquals("li", app.getIsmartuser().getUserName());
    }

    @Test
    public void theCodeIsAcceptedOnTheScreenRecreatedAfterItWasRequested() throws Exception {
        // A controller is kept so that this same screen can be recreated after the code is
        // requested.
        ActivityController<UserRegisterVerifyActivity> screen = Robolectric.buildActivity(UserRegisterVerifyActivity.class,
                new Intent(app, UserRegisterVerifyActivity.class)).setup();
        type(screen.get(), R.id.cellphone, "13800138001");
        screen.get().findViewById(R.id.sendverifycode).performClick();
        started(screen.get(), TipDialog.class);
        // The screen is rotated while the SMS is on its way; the new one has no countdown of its own.
        final UserRegisterVerifyActivity verify = screen.recreate().get();
        type(verify, R.id.verifycode, printedCode("13800138001"));
        verify.findViewById(R.id.nextBtn).performClick();
        started(verify, RegisterActivity.class);
        // The error toast must not appear, because the code requested by the first instance is
        // still accepted by the recreated one.
        assertFalse(toastShown(R.string.verification_code_error));
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        // The account is made directly, so only the login screen is exercised.
        registered("wang", "secret1");
        final LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.loginName, "wang");
        type(login, R.id.loginPsw, "secret9");
        login.findViewById(R.id.loginBtn).performClick();
        until(() -> toastShown(R.string.login_err));
        // A refused login leaves no current user in the app.
        assertNull(app.getIsmartuser());

        // The same screen is used again, so a second attempt has to work after a failure.
        type(login, R.id.loginPsw, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        until(login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("wang@example.com", app.getIsmartuser().getEmail());
    }

    @Test
    public void configurationGoesToTheCloudAndComesBack() throws Exception {
        loggedIn("zhao", "secret1");
        // Clearing leaves a known set of rooms, and Study is added as the marker that must survive
        // the round trip.
        new SysData(app).clearAllTableData(true);
        RoomModel study = new RoomModel();
        study.setRoomName("Study");
        RoomManager.getInstance().addRoom(study);
        final SyncActivity sync = open(SyncActivity.class, new Intent());
        // Counting toasts before the click lets the wait below ignore any shown earlier;
        // toastShown then checks the newest one.
        final int toasts = ShadowToast.shownToastCount();
        sync.findViewById(R.id.sysCloudBtn).performClick();
        // The confirm dialog is answered with its own RESULTCODE, as if the user had confirmed.
        shadowOf(sync).receiveResult(started(sync, DelDialog.class), DelDialog.RESULTCODE, null);
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(toastShown(R.string.sync_success));

        // Study is removed locally, so only the download can bring it back.
        RoomManager.getInstance().deleteRoomById(RoomManager.getInstance().getAllRoomByName("Study").get(0).getId());
        assertFalse(hasRoom("Study"));
        final int synced = ShadowToast.shownToastCount();
        sync.findViewById(R.id.sysLocalBtn).performClick();
        shadowOf(sync).receiveResult(started(sync, DelDialog.class), DelDialog.RESULTCODE, null);
        // The download's last step runs on the screen's thread: wait for it, not only for the rows.
        until(() -> ShadowToast.shownToastCount() > synced);
        assertTrue(hasRoom("Study"));
    }

    @Test
    public void theSyncPromptAsksALoggedOutUserToLogInOnlyOnce() throws Exception {
        // MainActivity's "local data changed" prompt opens the sync screen with startNow.
        ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class,
                new Intent(app, SyncActivity.class).putExtra("startNow", true)).setup();
        // With no one logged in, the startNow path asks through a DelDialog, which is read here
        // but never answered.
        started(sync.get(), DelDialog.class);
        // The login prompt is dismissed and the sync screen comes back.
        sync.pause().resume();
        // Coming back must start nothing further, such as a second login prompt.
        assertNull(shadowOf(sync.get()).getNextStartedActivity());
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        loggedIn("sun", "secret1");
        // as the account settings open it
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, new Intent().putExtra("UserEmail", "sun@example.com"));
        type(reset, R.id.reset_old_password, "secret1");
        type(reset, R.id.reset_password, "secret2");
        type(reset, R.id.reset_pass_again, "secret2");
        reset.findViewById(R.id.ok).performClick();
        // The tip dialog carries success=true. The new password is then checked both in CONFIG and
        // by a fresh cloud login.
        assertTrue(started(reset, TipDialog.class).getBooleanExtra("success", false));
        assertEquals("secret2", app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_password", ""));
        assertTrue(new JSONObject(call(h -> RemoteUserService.CheckLogin("sun", "secret2", h))).getBoolean("result"));
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheMailedCode() throws Exception {
        registered("qian", "secret1");
        final ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        type(forget, R.id.register_email, "qian@example.com");
        forget.findViewById(R.id.sendverifycode).performClick();
        started(forget, TipDialog.class);
        // The code printed for the mail address is typed in; printedCode matches the address
        // literally.
        type(forget, R.id.verifycode, printedCode("qian@example.com"));
        forget.findViewById(R.id.ok).performClick();
        // The reset screen is opened from the exact intent the forget screen started, with
        // whatever extras it passed along.
        final ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(forget, ResetPasswordActivity.class));
        type(reset, R.id.reset_password, "secret3");
        type(reset, R.id.reset_pass_again, "secret3");
        reset.findViewById(R.id.ok).performClick();
        // Answering the tip with SUCCESS moves the reset screen on to the login screen.
        shadowOf(reset).receiveResult(started(reset, TipDialog.class), TipDialog.SUCCESS, null);
        started(reset, LoginActivity.class);
        assertTrue(new JSONObject(call(h -> RemoteUserService.CheckLogin("qian", "secret3", h))).getBoolean("result"));
    }

    @Test
    public void homeLocationIsNamedAndBoundToTheGateway() throws Exception {
        home();
        // A gateway is added first so the bind step has one to attach the location to.
        GatewayManager.getInstance().addGateway("00-12-4B-00-0A-0B-0C-01", "Box", 0);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so the screen's location request can be served.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationedCurrentLocationActivity locate = open(LocationedCurrentLocationActivity.class, new Intent());
        locate.findViewById(R.id.home_location_choose).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.05);
        // The fix at 22.55, 114.05 is delivered to the registered listeners; the bind intent must
        // then name it "Shenzhen, Guangdong, China".
        shadowOf(locations).simulateLocation(fix);
        Intent bind = started(locate, LocationBindGatewayActivity.class);
        assertEquals("Shenzhen, Guangdong, China", bind.getStringExtra("nameEN"));

        open(LocationBindGatewayActivity.class, bind).findViewById(R.id.editBtn).performClick();
        // Clicking edit binds the location, so the first located gateway holds the fix's latitude
        // as the string "22.55".
        assertEquals("22.55", GatewayManager.getInstance().getLocatedGateway().get(0).getLatitude());
    }

    @Test
    public void aLookupPendingWhenTheScreenIsLeftEndsWithIt() throws Exception {
        home();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LocationedCurrentLocationActivity> locate = Robolectric.buildActivity(
                LocationedCurrentLocationActivity.class, new Intent(app, LocationedCurrentLocationActivity.class)).setup();
        locate.get().findViewById(R.id.home_location_choose).performClick();
        // A pending lookup shows up as a registered location listener.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        locate.get().findViewById(R.id.backBtn).performClick();
        // Back is followed by the full teardown, through pause, stop and destroy.
        locate.pause().stop().destroy();
        // No listener is left for a late fix, and the five-minute timeout does not fire.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Six minutes of main-looper time runs one minute past the five-minute timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(toastShown(R.string.located_failed));
    }

    @Test
    public void sharedAccountTabsListTheShares() throws Exception {
        // Pairs read as owner>recipient, as the checks below bear out: alice shares with bob and
        // carol, and dave shares with alice.
        System.setProperty("cloud.shares", "alice>bob,alice>carol,dave>alice");
        try {
            loggedIn("alice", "secret1");
            // For alice, the first tab lists bob and carol and the second lists dave.
            assertEquals("[bob, carol] [dave]", sharedTabs());
            loggedIn("carol", "secret1");
            // carol shares with no one, so her first tab shows its none text; her second lists
            // alice.
            assertEquals(app.getString(R.string.shared_to_others_none) + " [alice]", sharedTabs());
        } finally {
            System.clearProperty("cloud.shares");
        }
    }

    /** What the Share screen's two tabs show once answered: the listed names, or the tab's text. */
    private String sharedTabs() throws Exception {
        SharedAccountActivity shared = open(SharedAccountActivity.class, new Intent());
        String shown = "";
        // The tabs are checked in turn, and the looper is idled so each tab's change handling runs
        // before its list is read.
        for (int radio : new int[] {R.id.radio_to_shared, R.id.radio_for_shared}) {
            ((RadioButton) shared.findViewById(radio)).setChecked(true);
            shadowOf(getMainLooper()).idle();
            ListView list = (ListView) shared.findViewById(R.id.shared_list);
            // The list only gets an adapter once that tab's answer has arrived.
            until(() -> list.getAdapter() != null);
            List<Object> names = new ArrayList<Object>();
            for (int i = 0; i < list.getCount(); i++) {
                names.add(list.getItemAtPosition(i));
            }
            TextView none = (TextView) shared.findViewById(R.id.shared_none);
            // Each tab appends a space plus either the none text or the list of names, for example
            // " [bob, carol] [dave]"; trim drops the leading space.
            shown += " " + (none.getVisibility() == View.VISIBLE ? none.getText() : names);
        }
        return shown.trim();
    }

    @Test
    public void gatewayIsReachedFromAwayThroughTheControlServer() throws Exception {
        // The server from setup is stopped and replaced by one built after the box's port is
        // known; stopCloud then stops this replacement.
        cloud.stop();
        // Port 0 lets the box take a free port, which is read back through port().
        GatewayBox box = new GatewayBox(0, "00-12-4B-00-0A-0B-0C-01");
        new Thread(box).start();
        // The port is set as a property before the new server is created and started.
        System.setProperty("cloud.gateway.port", "" + box.port());
        try {
            cloud = new CloudServer();
            cloud.start(0, 4002);
            // The app is pointed at the new server's HTTP port.
            System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
            GatewayManager.getInstance().addGateway("00-12-4B-00-0A-0B-0C-01", "Box", 0);
            final NetworkManager network = NetworkManager.getInstance(app);
            network.reloadGatewayList();
            until(() -> {
                GatewayStatus gateway = network.findGatewary("00-12-4B-00-0A-0B-0C-01");
                // Once the gateway knows a control server address but is not yet REMOTE, each pass
                // asks for a fresh status check; the wait ends when the status reads REMOTE.
                if (gateway.getControlSrvIpaddr() != null && gateway.getOnlineStatus() != GateOnlineStatus.REMOTE) {
                    network.RefreshGateOnlineStatus();
                }
                return gateway.getOnlineStatus() == GateOnlineStatus.REMOTE;
            });
        } finally {
            // The box is closed and the port property cleared even when the wait fails.
            box.close();
            System.clearProperty("cloud.gateway.port");
        }
    }
}
