/*
 * Tests two settings screens through their stored preferences. The first test picks an environment
 * data standard on the chooser opened from SettingItemActivity. It then checks that the choice is
 * stored in a static field and in CONFIG prefs, and that the settings label shows it once the
 * screen resumes. The second test checks that tapping the phone row in NotificationsActivity turns
 * its reminder preference off.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingItemActivityTest {

    @Test
    public void chosenEnvironmentStandardIsSavedAndShown() {
        // The controller is kept so that the settings screen can be paused and resumed after the
        // choice is made.
        ActivityController<SettingItemActivity> c = Robolectric.buildActivity(SettingItemActivity.class).setup();
        SettingItemActivity settings = c.get();
        settings.findViewById(R.id.enviroment_data_choose).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        EnviromentDataStandardActivity choose = Robolectric.buildActivity(EnviromentDataStandardActivity.class, next).setup().get();
        // The chooser's content is a single ListView with no id, so it is reached as the first
        // child of the content frame.
        ListView list = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        assertEquals(1, iSmartApplication.enviromentStandard);
        assertEquals(1, choose.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("EnviromentDataStandard", 0));
        assertTrue(choose.isFinishing());
        // Pausing and resuming makes the settings screen show the stored standard again; entry 1
        // of the standards array is expected.
        c.pause().resume();
        String[] standards = settings.getResources().getStringArray(R.array.enviroment_standard_array);
        assertEquals(standards[1], ((TextView) settings.findViewById(R.id.data_standard)).getText().toString());
    }

    @Test
    public void phoneRowOfTheNotificationsTogglesItsReminder() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The row from getView is passed as the clicked view in case the click handler reads it.
        list.performItemClick(row, 0, 0);
        // The default of true in this read means a missing key also fails the test, so the click
        // must store false.
        assertFalse(screen.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean(NotificationsActivity.PHONE, true));
    }
}
