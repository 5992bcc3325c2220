package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.stubs.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the cloud stand-in for each test and works the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudScreenBase {
    /**
     * stopCloud stops whatever this field holds at the end, so a subclass that replaces the server
     * gets the replacement stopped.
     */
    protected CloudServer cloud;
    /**
     * The real standard output, kept so stopCloud can put it back.
     */
    protected PrintStream out;
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    protected iSmartApplication app;

    @Before
    public void startCloud() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(console, true));
        cloud = CloudStandIn.start();
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopCloud() {
        CloudStandIn.stop(cloud);
        System.setOut(out);
    }

    /**
     * Returns the code printed for target, or null if none was printed.
     */
    protected String printedCode(String target) {
        Matcher m = Pattern.compile("verify code for " + Pattern.quote(target) + " \\(\\w+\\): (\\d+)").matcher(console.toString());
        String code = null;
        // Every match is walked and the last one is kept, so after a resend the newest code is
        // returned.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the given intent at the screen, so callers can pass either a bare Intent
        // or one that an earlier screen started; setup takes the screen through create, start and
        // resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        // The typed field is also made the focused view, as it would be after a user typed into
        // it.
        shadowOf(screen).setCurrentFocus(field);
    }

    /** The next screen that `screen` starts, waiting for it. */
    protected static Intent started(final Activity screen, final Class<?> next) throws Exception {
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final.
        final Intent[] found = new Intent[1];
        until(() -> {
            Intent i;
            // Started intents for other screens are consumed and dropped, so asking for a later
            // screen skips any earlier ones still queued.
            while (found[0] == null && (i = shadowOf(screen).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(next.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected boolean toastShown(int text) {
        // Only the latest toast is compared; an earlier toast with the same text does not count.
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    protected void registered(String name, String pwd) throws Exception {
        call(h -> RemoteUserService.RegisterUser(null, name + "@example.com", name, pwd, h));
    }

    protected void loggedIn(String name, String pwd) throws Exception {
        registered(name, pwd);
        call(h -> RemoteUserService.CheckLogin(name, pwd, h));
        // Besides the cloud login, the app's current user is set and the name and password are
        // saved under CONFIG, where later checks read login_password.
        iSmartUser user = new iSmartUser();
        user.setUserName(name);
        user.setEmail(name + "@example.com");
        user.setPassword(pwd);
        app.setIsmartuser(user);
        app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("login_name", name).putString("login_password", pwd).commit();
    }

    protected static boolean hasRoom(String name) {
        return !RoomManager.getInstance().getAllRoomByName(name).isEmpty();
    }

    protected void home() {
        // After clearing, the first room becomes the current one; get(0) throws if no room is
        // left.
        new SysData(app).clearAllTableData(true);
        app.setCurrentRoom(RoomManager.getInstance().getAllRoom().get(0).getModelMap());
    }
}
