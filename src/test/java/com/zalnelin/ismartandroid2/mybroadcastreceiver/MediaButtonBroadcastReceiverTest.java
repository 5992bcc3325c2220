/*
 * Checks that plugging in a headset makes the media button receiver post a notification, that
 * tapping it opens the media choice screen, and that picking an output there removes the
 * notification. The receiver is called directly, the notification's content intent is read back
 * through Robolectric shadows, and that same intent is used to build the choice screen.
 */
package com.zalnelin.ismartandroid2.mybroadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.activity.MediaButtonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonBroadcastReceiverTest {

    @Test
    public void headsetPlugAsksThroughANotificationWhichTheChoiceClears() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A state extra of 1 marks the headset as plugged in; onReceive is called by hand, so no
        // broadcast registration is involved.
        new MediaButtonBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // get(0) throws if the receiver posted nothing, which fails the test at this point.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MediaButtonActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built from the notification's own saved intent, so it opens exactly as a
        // tap on the notification would open it.
        MediaButtonActivity choice = Robolectric.buildActivity(MediaButtonActivity.class, open).setup().get();
        choice.findViewById(R.id.mediaOut).performClick();
        // Clicking the output choice must leave no notification behind.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
