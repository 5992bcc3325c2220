/*
 * Pairs a touch switch's channel with a lamp through the screens a user takes, against a
 * GatewayBox on fixed port 3000 built with the lamp and switch addresses. The switch's code
 * arrives as the barcode extra, the lamp is picked through AddActionActivity, and the match button
 * opens SetTouchSwitchActivity, whose complete button must turn visible.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.ui.activity.AddActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.GatewayBox;

@RunWith(RobolectricTestRunner.class)
public class AddTouchSwitchActivityTest {
	static final String BOX = "00-12-4B-00-00-00-00-01", LAMP = "00-12-4B-00-00-00-00-02", TOUCH = "00-12-4B-00-00-00-00-05";

	@Test
	public void aTouchSwitchChannelIsBoundToALampAndPaired() throws Exception {
		// The port is fixed here and passed again to online; the two values must agree.
		GatewayBox box = new GatewayBox(3000, BOX, "41:" + LAMP, "60:" + TOUCH);
		new Thread(box).start();
		try {
			new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
			GatewayStandIn.online(BOX, RoomManager.getInstance().getAllRoom().get(0).getId(), 3000);
			iSmartApplication.getApp().setCurrentRoom(RoomManager.getInstance().getAllRoom().get(0).getModelMap());
			// Lamp is filed under guogee_parlor; the picker's first grid, id 200, lists it at
			// position 0, as the Lamp label check below confirms.
			DeviceManager.getInstance().addDevice(LAMP, 1, "OUTLET", "Lamp", "guogee_parlor");

			Activity a = Robolectric.buildActivity(AddTouchSwitchActivity.class, new Intent()
					.putExtra("barcode", "{\"tp\":\"TouchSwitch1\",\"ad\":\"" + TOUCH + "\",\"ver\":\"16\"}")).setup().get();
			a.findViewById(R.id.comboBox1).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			Activity devices = Robolectric.buildActivity(AddActionActivity.class, pick.intent).setup().get();
			// AddActionActivity numbers each room's grid from 200.
			((GridView) devices.findViewById(200)).performItemClick(null, 0, 0);
			// The picker's result is fed back by hand, after which the combo box shows the chosen
			// device's name.
			shadowOf(a).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
			assertEquals("Lamp", ((TextView) a.findViewById(R.id.comboBox1)).getText().toString());

			// The match button, whose onClick is toMatch.
			((ViewGroup) a.findViewById(R.id.row3).getParent()).getChildAt(4).performClick();
			Activity set = Robolectric.buildActivity(SetTouchSwitchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			View done = set.findViewById(R.id.complete_btn);
			// Polled with until rather than asserted once, so the check tolerates a late answer
			// from the box.
			until(() -> done.getVisibility() == View.VISIBLE);
		} finally {
			box.close();
		}
	}
}
