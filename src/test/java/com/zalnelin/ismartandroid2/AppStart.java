/*
 * follow() walks one start: it keeps a stack of screens with the intent and request code that
 * started each, runs the main looper in 100 ms steps until a screen starts another or finishes,
 * and otherwise lets act() play the user's part. show() builds each started activity; print() lays
 * it out and prints its visible texts, device names tagged by state(). A walk stops at the home
 * screen, where a long press and two tabs are tried, or at a screen act() has nothing for.
 */
package com.zalnelin.ismartandroid2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.stubs.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.GatewayBox;

/**
 * The start command (README), left out of the test suite by its name:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * It runs the cloud and gateway stand-ins on loopback and starts the manifest's launcher activity
 * twice, as a new user would: the first start (guide, then signing in with the account made on the
 * cloud stand-in) and the next one. It follows the activities each screen starts, passes results
 * back, and prints each screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String USER = "newuser", PASSWORD = "123456";

    @Test
    public void start() throws Exception {
        CloudServer cloud = CloudStandIn.start();
        // Its last two entries end with the addresses later stored as Lamp and Strip, so the room
        // page can ask it for their states.
        GatewayBox box = new GatewayBox(3000, "00-12-4B-00-00-00-00-01", "41:00-12-4B-00-00-00-00-02", "10:00-12-4B-00-00-00-00-03");
        new Thread(box).start();
        try {
            // call() blocks until the cloud answers, so the account exists before the launcher
            // runs; the answer itself is not checked.
            CloudStandIn.call(h -> RemoteUserService.RegisterUser(null, USER + "@example.com", USER, PASSWORD, h));
            Context app = RuntimeEnvironment.getApplication();
            // One intent starts both runs, so the second sees whatever state the first left
            // behind.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("== first start");
            follow(launch);
            // Two devices the user has added to the first room since; the gateway stand-in has them.
            String room = RoomManager.getInstance().getAllRoom().get(0).getRoomName();
            // Stored through DeviceManager directly, not through any screen.
            DeviceManager.getInstance().addDevice("00-12-4B-00-00-00-00-02", 1, "OUTLET", "Lamp", room);
            DeviceManager.getInstance().addDevice("00-12-4B-00-00-00-00-03", 1, "RGBLIGHT", "Strip", room);
            System.out.println("== next start (Lamp and Strip stored in the first room)");
            follow(launch);
        } finally {
            // In finally, so the ports are freed even when a screen throws.
            box.close();
            CloudStandIn.stop(cloud);
        }
    }

    /** Shows the launcher's screen and every screen it leads to, until the home screen or a dead end. */
    private void follow(Intent launch) throws Exception {
        // Entries hold the activity, its starting intent and request code; -1 marks the launcher,
        // which owes no result.
        Deque<Object[]> stack = new ArrayDeque<Object[]>();
        Activity a = show(launch);
        stack.push(new Object[] {a, launch, -1});
        // At most 20 moves between screens or user actions, so two screens starting each other
        // cannot loop forever.
        for (int i = 0; i < 20; i++) {
            ShadowActivity s = shadowOf(a);
            boolean home = a.getClass().getSimpleName().equals("MainActivity");
            // Waits up to 20 steps (2 s of looper time) on the home screen and 300 (30 s)
            // elsewhere, stopping early once something is started or the screen finishes.
            for (int t = 0; t < (home ? 20 : 300) && s.peekNextStartedActivityForResult() == null && !a.isFinishing(); t++) {
                step();
            }
            ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
            if (next != null) {
                a = show(next.intent);
                stack.push(new Object[] {a, next.intent, next.requestCode});
            } else if (a.isFinishing() && stack.size() > 1) {
                Object[] top = stack.pop();
                a = (Activity) stack.peek()[0];
                // A negative request code means no result was asked for; otherwise the screen
                // below receives the finished one's code and data against its starting intent.
                if ((Integer) top[2] >= 0) {
                    shadowOf(a).receiveResult((Intent) top[1], s.getResultCode(), s.getResultIntent());
                }
                print(a);
            } else if (home) {
                // Home reached with nothing started: leave the loop for the checks below.
                break;
            } else if (!act(a)) {
                // A waiting screen with no scripted action ends this run, skipping the home
                // checks.
                System.out.println("stays on " + a.getClass().getSimpleName());
                return;
            }
        }
        // Also reached when the 20 moves run out, so these checks run only if that last screen is
        // home.
        if (a.getClass().getSimpleName().equals("MainActivity")) {
            // The room page asks the gateway for its devices' states.
            for (int t = 0; t < 30; t++) {
                step();
            }
            print(a);
            // Null when no TextView reads exactly "Lamp", as on the first start before any device
            // is stored.
            View lamp = find(a.getWindow().getDecorView(), "Lamp");
            if (lamp != null) {
                System.out.println("long press on Lamp");
                ((View) lamp.getParent()).findViewById(R.id.itemImage).performLongClick();
                for (int t = 0; t < 30; t++) {
                    step();
                }
                print(a);
            }
            // The scene tab, then the settings tab, each printed after one step.
            for (int tab : new int[] {R.id.radio_scene, R.id.radio_setting}) {
                a.findViewById(tab).performClick();
                step();
                print(a);
            }
        }
    }

    /** What the user does on a screen that waits for them; false when there is nothing to do. */
    private boolean act(Activity a) {
        switch (a.getClass().getSimpleName()) {
            case "StartingPageActivity":
                ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
                return true;
            case "SplashActivity":
                View panel = a.findViewById(R.id.login_panel);
                // Until the login panel is visible there is nothing to tap.
                if (panel.getVisibility() != View.VISIBLE) {
                    return false;
                }
                ((ViewGroup) panel).getChildAt(0).performClick();
                return true;
            case "LoginActivity":
                // A name already in the field makes act give up rather than type over it, ending
                // the run on this screen.
                if (!((EditText) a.findViewById(R.id.loginName)).getText().toString().isEmpty()) {
                    return false;
                }
                ((EditText) a.findViewById(R.id.loginName)).setText(USER);
                ((EditText) a.findViewById(R.id.loginPsw)).setText(PASSWORD);
                // Gives the activity a focused view, as typing would on a device, before the login
                // click.
                shadowOf(a).setCurrentFocus(a.findViewById(R.id.loginPsw));
                a.findViewById(R.id.loginBtn).performClick();
                return true;
            case "AddBoxActivity":
                ((EditText) a.findViewById(R.id.box_name_edit)).setText("Home");
                a.findViewById(R.id.next_btn).performClick();
                return true;
            case "AssociateRoomActivity":
                a.findViewById(R.id.enter_btn).performClick();
                return true;
            default:
                return false;
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // Needs an explicit intent: the class named by its component is built and taken through
        // create, start and resume.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        step();
        print(a);
        return a;
    }

    /** Lets the app's clock run 100 ms and its network threads answer. */
    private static void step() throws InterruptedException {
        // idleFor moves the main looper's clock on and runs what falls due; the real sleep gives
        // network threads time to post their answers.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static void print(Activity a) {
        View root = a.getWindow().getDecorView();
        // Lays the window out at a fixed 1080 by 1920 before reading texts.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("[" + a.getClass().getSimpleName() + "] " + String.join(" | ", texts));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so the same toast is not printed again under the next screen.
            ShadowToast.reset();
        }
    }

    /** A device's state on the room page, beside its name: its marker, else its icon. */
    private static String state(View name) {
        View cell = (View) name.getParent();
        // Only a device name whose cell also holds an offline marker gets a state; any other text
        // gets none.
        if (name.getId() != R.id.itemName || cell.findViewById(R.id.img_offline) == null) {
            return "";
        }
        ImageView marker = (ImageView) cell.findViewById(R.id.img_offline);
        if (marker.getVisibility() == View.VISIBLE) {
            // A visible marker wins: the deviceoffline picture prints (offline), any other
            // (waiting).
            return shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.deviceoffline ? " (offline)" : " (waiting)";
        }
        int icon = shadowOf(((ImageView) cell.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId();
        // With the marker hidden the icon decides: add_bg is the add cell and gets nothing,
        // outlet_h_bg or rgblight_h_bg prints (on), any other (off); so Lamp showing outlet_h_bg
        // reads "Lamp (on)".
        return icon == R.drawable.add_bg ? "" : icon == R.drawable.outlet_h_bg || icon == R.drawable.rgblight_h_bg ? " (on)" : " (off)";
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        View found = null;
        // Depth first in child order, stopping at the first match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts are skipped, so typed names and passwords never print; empty texts add
        // nothing.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString() + state(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
