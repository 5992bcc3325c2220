/*
 * Checks EditActivity's two rows: the brand row starts BrandActivity, and the learning row
 * finishes the screen with result code 1 for its caller.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelin.ismartandroid2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	@Test
	public void brandOpensTheBrandListAndLearningReturnsToTheCaller() {
		// Built without extras; neither click needs a device.
		EditActivity a = Robolectric.buildActivity(EditActivity.class).setup().get();
		a.findViewById(R.id.brand_layout).performClick();
		// getNextStartedActivity returns the brand screen's intent and removes it from the record.
		assertEquals(BrandActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.study_layout).performClick();
		// Result code 1 is what the caller receives from the learning row.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
