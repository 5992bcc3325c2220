/*
 * Drives the home screen's device tiles and the room editor under Robolectric. The first two tests
 * start a GatewayBox thread, mark its gateway online for room 0, store devices, and only then
 * build MainActivity, so its first load already sees them; each box is closed in finally even when
 * an assertion fails. Tile states are compared as drawable resource ids read through cell, icon
 * and marker.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static com.zalnelin.ismartandroid2.ui.activity.RoomSettingActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.activity.AddHouseActivity;
import com.zalnelin.ismartandroid2.ui.activity.RoomSettingActivity;


import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.GatewayBox;

/** The home screen's room page against the gateway stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class LivingRoomFragmentTest {
	static final String GW = "00-12-4B-00-00-0B-00-00";

	@Test
	public void theRoomPageShowsTheGatewaysStatesAndALongPressSwitchesAnOutlet() throws Exception {
		iSmartApplication app = iSmartApplication.getApp();
		new SysData(app).clearAllTableData(true);
		// Port 0 is passed and the port in use read back with box.port(); the box is given the
		// Lamp and Strip addresses but not the Heater's.
		GatewayBox box = new GatewayBox(0, GW, "41:00-12-4B-00-00-0B-00-01", "10:00-12-4B-00-00-0B-00-02");
		new Thread(box).start();
		try {
			String room = RoomManager.getInstance().getAllRoom().get(0).getRoomName();
			GatewayStandIn.online(GW, RoomManager.getInstance().getAllRoom().get(0).getId(), box.port());
			// The type string picks the tile's picture: OUTLET gives outlet_bg and RGBLIGHT gives
			// rgblight_bg in the checks below.
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-00-01", 1, "OUTLET", "Lamp", room);
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-00-02", 1, "RGBLIGHT", "Strip", room);
			// Stored, but the gateway does not know it: it never answers.
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-00-03", 1, "OUTLET", "Heater", room);

			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Tiles fill in after setup returns, so the state is polled with until: outlet_bg is
			// the outlet while off, and a marker of 0 means no badge is shown.
			until(() -> icon(main, "Lamp") == R.drawable.outlet_bg && marker(main, "Lamp") == 0);
			assertEquals(R.drawable.rgblight_bg, icon(main, "Strip"));
			assertEquals(0, marker(main, "Strip"));
			until(() -> marker(main, "Heater") == R.drawable.deviceoffline);

			// The long press goes to the picture, itemImage, inside the tile found by its label;
			// outlet_h_bg then marks the outlet as on.
			cell(main.getWindow().getDecorView(), "Lamp").findViewById(R.id.itemImage).performLongClick();
			until(() -> icon(main, "Lamp") == R.drawable.outlet_h_bg);
			// The answer shows the outlet on, and not as still waiting for one.
			assertEquals(0, marker(main, "Lamp"));
			// A new home screen reads the outlet's state back from the gateway.
			Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
			until(() -> icon(next, "Lamp") == R.drawable.outlet_h_bg);
		} finally {
			box.close();
		}
	}

	@Test
	public void aRoomRenamedInRoomSettingsShowsItsDevicesAgainAfterBack() throws Exception {
		new SysData(iSmartApplication.getApp()).clearAllTableData(true);
		GatewayBox box = new GatewayBox(0, GW, "41:00-12-4B-00-00-0B-00-01", "10:00-12-4B-00-00-0B-00-02");
		new Thread(box).start();
		try {
			List<RoomModel> rooms = RoomManager.getInstance().getAllRoom();
			GatewayStandIn.online(GW, rooms.get(0).getId(), box.port());
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-00-01", 1, "OUTLET", "Lamp", rooms.get(0).getRoomName());
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-00-02", 1, "RGBLIGHT", "Strip", rooms.get(1).getRoomName());
			// The controller is kept so this same home screen can be paused, stopped and later
			// restarted around the settings visit.
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			until(() -> icon(home.get(), "Lamp") == R.drawable.outlet_bg && marker(home.get(), "Lamp") == 0);

			// Settings, Room settings: a tap on the first room opens it, renamed, saved, then Back.
			home.pause().stop();
			RoomSettingActivity settings = Robolectric.setupActivity(RoomSettingActivity.class);
			ViewGroup grid = (ViewGroup) settings.findViewById(R.id.views);
			// touch, from RoomSettingActivityTest, sends a down and then an up on the same child,
			// making one tap on room 0.
			touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
			touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
			// The started intent is kept: it builds the editor, and in receiveResult it tells
			// Robolectric which request the result answers.
			Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
			Activity house = Robolectric.buildActivity(AddHouseActivity.class, edit).setup().get();
			((EditText) house.findViewById(R.id.house_name_edit)).setText("Den");
			house.findViewById(R.id.save_Btn).performClick();
			// Robolectric does not carry results between separately built activities, so the
			// editor's result code is handed to settings by hand, with no data.
			shadowOf(settings).receiveResult(edit, shadowOf(house).getResultCode(), null);
			settings.onBackPressed();
			home.restart().resume();

			// The null check comes first because icon and marker use the cell unchecked. Lamp was
			// stored under the old room name, so finding it checks that devices follow the rename.
			until(() -> cell(home.get().getWindow().getDecorView(), "Lamp") != null
					&& icon(home.get(), "Lamp") == R.drawable.outlet_bg && marker(home.get(), "Lamp") == 0);
			// Strip is in room 1 yet is found: cell searches the whole window for any visible
			// tile.
			assertEquals(R.drawable.rgblight_bg, icon(home.get(), "Strip"));
			assertEquals("Den", RoomManager.getInstance().getAllRoom().get(0).getRoomName());
			assertEquals("Den", ((TextView) home.get().findViewById(R.id.indicator)).getText().toString());
		} finally {
			box.close();
		}
	}

	@Test
	public void aPictureCroppedForARoomShowsOnTheRoomScreenOnReturn() throws Exception {
		new SysData(iSmartApplication.getApp()).clearAllTableData(true);
		RoomSettingActivity settings = Robolectric.setupActivity(RoomSettingActivity.class);
		ViewGroup grid = (ViewGroup) settings.findViewById(R.id.views);
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
		ActivityController<AddHouseActivity> house = Robolectric.buildActivity(AddHouseActivity.class,
				shadowOf(settings).getNextStartedActivityForResult().intent).setup();

		// The photo button asks for a picture cropped into the screen's temp file.
		house.get().findViewById(R.id.img_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(house.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// receiveResult below is given this same intent, so its result is matched to this request
		// code.
		assertEquals(3, pick.requestCode);
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		house.pause().stop();
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// A 4 by 4 JPEG; the width of 4 checked at the end ties the shown bitmap to this file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// Back as on a device: onRestart, onStart, onActivityResult, onResume.
		house.restart();
		// The result carries no data, so a 4-pixel-wide bitmap in img_bg must have come from the
		// file at the output Uri.
		shadowOf(house.get()).receiveResult(pick.intent, Activity.RESULT_OK, null);
		house.resume();

		Drawable shown = ((ImageView) house.get().findViewById(R.id.img_bg)).getDrawable();
		assertTrue(shown instanceof BitmapDrawable);
		assertEquals(4, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	/**
	 * Gives the resource id Robolectric recorded when the tile's picture was loaded; with no such
	 * tile, cell returns null and this throws.
	 */
	private static int icon(Activity a, String device) {
		ImageView img = (ImageView) cell(a.getWindow().getDecorView(), device).findViewById(R.id.itemImage);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** The waiting or offline marker that the cell shows, 0 for none. */
	private static int marker(Activity a, String device) {
		ImageView img = (ImageView) cell(a.getWindow().getDecorView(), device).findViewById(R.id.img_offline);
		// A hidden badge reads as 0 whatever drawable it still holds.
		return img.getVisibility() == View.VISIBLE ? shadowOf(img.getDrawable()).getCreatedFromResId() : 0;
	}

	/** The visible cell of the room page whose name is the device's. */
	private static View cell(View v, String device) {
		TextView name = v.findViewById(R.id.itemName);
		if (name != null && v.getVisibility() == View.VISIBLE && device.equals(name.getText().toString())
				&& (v.getId() == R.id.item1 || v.getId() == R.id.item2 || v.getId() == R.id.item3)) {
			return v;
		}
		// Depth-first in child order, so the first matching tile in layout order wins and null
		// means none; only the tile's own visibility is checked, not its parents'.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = cell(((ViewGroup) v).getChildAt(i), device);
			if (c != null) {
				return c;
			}
		}
		return null;
	}
}
