/*
 * Checks the room-settings screen: a long-press drag reorders the rooms and the new order reaches
 * RoomManager, and a deletion cancelled halfway leaves no rooms checked for the next one. Both
 * tests first clear all table data, so they start from the same four rooms.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RoomSettingActivityTest {

	public static void touch(View v, int action, View at) {
		// The event lands at the centre of at in v's coordinates, so at must be a child of v.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2, 0));
	}

	@Test
	public void aRoomDraggedOntoAnotherKeepsItsNewPlace() throws Exception {
		new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
		RoomSettingActivity a = Robolectric.buildActivity(RoomSettingActivity.class).setup().get();
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.views);
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		// Running the looper past the long-press timeout lets the long press fire and pick up the
		// first room.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		// The room is moved onto the third cell and dropped there.
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
		// The orders are written on a thread of the screen's own.
		until(() -> RoomManager.getInstance().getAllRoom().stream().map(RoomModel::getRoomName).collect(Collectors.toList())
				.toString().equals("[guogee_bedroom, guogee_kitchen, guogee_parlor, guogee_toilet]"));
	}

	@Test
	public void aRoomCheckedAfterACancelledDeletionCanStillBeDeleted() throws Exception {
		new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
		RoomSettingActivity a = Robolectric.buildActivity(RoomSettingActivity.class).setup().get();
		View edit = a.findViewById(R.id.editBtn);
		edit.performClick();
		// onItemClick is called directly, with null parent and view and the position given as both
		// position and id.
		a.onItemClick(null, null, 0, 0);
		a.onItemClick(null, null, 1, 1);
		edit.performClick();
		// Cancelled; one of the four rooms is checked next.
		edit.performClick();
		a.onItemClick(null, null, 2, 2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_btn).performClick();
		// Three of four rooms remain, so only the room checked after the cancel was deleted, not
		// rooms 0 and 1.
		assertEquals(3, RoomManager.getInstance().getAllRoom().size());
	}
}
