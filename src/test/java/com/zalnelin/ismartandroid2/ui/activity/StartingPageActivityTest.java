/*
 * Checks that the first-run guide, once its button is tapped, stores FIRST=false in CONFIG prefs,
 * sets RESULT_OK and finishes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartingPageActivityTest {

    @Test
    public void guideEndsTheFirstRunAndReturnsOk() {
        StartingPageActivity guide = Robolectric.buildActivity(StartingPageActivity.class).setup().get();
        // The guide's button has no id here; it is reached as child 1 of the page view at the root
        // of the content frame.
        ViewGroup page = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        assertFalse(guide.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean("FIRST", true));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
    }
}
