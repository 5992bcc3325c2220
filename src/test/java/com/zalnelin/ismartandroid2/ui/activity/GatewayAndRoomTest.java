/*
 * Walks a new user's first run through the setup screens against a GatewayBox serving on port
 * 3000. MainActivity finds the gateway by LAN search and starts AddBoxActivity, which names it;
 * the association screen then adds a room through its last grid cell and binds the checked rooms
 * to the gateway. Robolectric only records started activities, so next waits for each intent and
 * builds that activity by hand, and results are passed back with receiveResult. The test ends by
 * reading the stored gateway and rooms from GatewayManager and RoomManager.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

@RunWith(RobolectricTestRunner.class)
public class GatewayAndRoomTest {
	/**
	 * The gateway's address, which the stored gateway and every bound room are checked against.
	 */
	static final String MAC = "00-12-4B-00-00-00-00-01";

	static Activity next(Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// The one-element array carries the intent out of the lambda. until polls because the next
		// screen may start only after an asynchronous answer.
		until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		// asSubclass throws ClassCastException for a class that is not an Activity, which fails
		// the test.
		return Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup().get();
	}

	@Test
	public void lanSearchOffersTheGatewayWhichIsStoredAndBoundToANewRoom() throws Exception {
		GatewayBox box = new GatewayBox(3000, MAC);
		// The box serves on its own thread; the finally block closes it even when an assertion
		// fails.
		new Thread(box).start();
		try {
			// A new user's rooms, as after signing up.
			new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Activity addBox = next(main);
			assertEquals(AddBoxActivity.class, addBox.getClass());
			// The gateway's address is the one its answer came from.
			assertEquals("127.0.0.1:3000", addBox.getIntent().getStringExtra("gateipaddr") + ":" + addBox.getIntent().getIntExtra("gateport", 0));
			((EditText) addBox.findViewById(R.id.box_name_edit)).setText("Home");
			addBox.findViewById(R.id.next_btn).performClick();
			Activity associate = next(addBox);
			GridView grid = (GridView) associate.findViewById(R.id.gridview);
			// The last grid cell is the one that leads to the add-room screen.
			grid.performItemClick(null, grid.getCount() - 1, 0);
			Activity addHouse = next(associate);
			((EditText) addHouse.findViewById(R.id.house_name_edit)).setText("Study");
			addHouse.findViewById(R.id.save_Btn).performClick();
			// The add-room result is delivered by hand with no data, and only its result code is
			// passed.
			shadowOf(associate).receiveResult(shadowOf(associate).getNextStartedActivityForResult().intent,
					shadowOf(addHouse).getResultCode(), null);
			associate.findViewById(R.id.enter_btn).performClick();
			until(associate::isFinishing);
			// The name typed on AddBoxActivity is stored with the gateway.
			assertEquals("Home", GatewayManager.getInstance().getGatewyByMac(MAC).getName());
			// The new user's four rooms and the new one, all checked, are bound.
			for (RoomModel room : RoomManager.getInstance().getAllRoom())
				assertEquals(MAC, room.getBoxID());
			// Index 4 is the fifth room, the one added here after the four rooms of a new user.
			assertEquals("Study", RoomManager.getInstance().getAllRoom().get(4).getRoomName());
		} finally {
			box.close();
		}
	}
}
