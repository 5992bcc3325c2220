/*
 * Drives a room page's camera card end to end against the camera reached by Camera.LOCAL_UID.
 * homeWithCamera resets the database, adds the camera through AddCameraDevicesActivity to the
 * first room, builds MainActivity and taps the camera status view. One test waits for live frames,
 * pans with the direction buttons and reads the camera's private pan fields back. The other gives
 * a wrong password, picks the CameraRestDidPwdActivity request out of the screens MainActivity
 * starts, retypes the password and waits for frames again. The TOTK camera from CameraFactory is
 * the one the room page drives, so it is freed after every test.
 */
package com.zalnelin.ismartandroid2.camera;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.IOTC.Camera;
import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraRestDidPwdActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The camera card of a room page, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraRoomTest {

	@After
	public void free() {
		// The pan test reads this same camera back, so it is released here to keep one test's
		// session out of the next.
		CameraFactory.getCamera(CameraFactory.CameraType.TOTK).freeCamera(null);
	}

	/** A new user's rooms with the camera added by its UID to the first one, then the home screen. */
	private static Activity homeWithCamera(String password) {
		// clearAllTableData(true) leaves the default rooms in place (DataLayerTest counts four),
		// so get(0) below has a room to take the camera.
		new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
		((iSmartApplication) RuntimeEnvironment.getApplication())
				.setCurrentRoom(RoomManager.getInstance().getAllRoom().get(0).getModelMap());
		AddCameraDevicesActivity add = Robolectric.setupActivity(AddCameraDevicesActivity.class);
		((EditText) add.findViewById(R.id.add_camera_id)).setText(Camera.LOCAL_UID);
		((EditText) add.findViewById(R.id.add_camera_name)).setText("admin");
		((EditText) add.findViewById(R.id.add_camera_nickname)).setText("Door");
		((EditText) add.findViewById(R.id.add_camera_pwd)).setText(password);
		add.findViewById(R.id.add_camera_submit).performClick();
		// Idling the main looper runs what the click posted, so the start of MainActivity is
		// recorded before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// Robolectric only records a started intent, so MainActivity is built here by hand.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.camera_real_status).performClick();
		return main;
	}

	private static void waitForLiveFrames(Activity main) throws Exception {
		final ImageView picture = (ImageView) main.findViewById(R.id.room_top_pic);
		until(() -> {
			Drawable frame = picture.getDrawable();
			// Only a BitmapDrawable exactly 320 pixels wide passes, so a drawable of another kind
			// or size that the view holds first does not count as a frame.
			return frame instanceof BitmapDrawable && ((BitmapDrawable) frame).getBitmap().getWidth() == 320;
		});
	}

	@Test
	public void cameraAddedByUidShowsLiveFramesOnItsRoomPageAndPans() throws Exception {
		Activity main = homeWithCamera("888888");
		waitForLiveFrames(main);
		// Tapping the live picture brings up the four direction buttons, which the loop requires
		// to be shown.
		main.findViewById(R.id.room_top_pic).performClick();
		for (int id : new int[] { R.id.camera_control_left, R.id.camera_control_up, R.id.camera_control_down,
				R.id.camera_control_right })
			assertTrue(main.findViewById(id).isShown());
		main.findViewById(R.id.camera_control_left).performClick();
		main.findViewById(R.id.camera_control_left).performClick();
		main.findViewById(R.id.camera_control_up).performClick();
		// The camera's picture is moved 8 pixels a step: two to the left, one up.
		Camera camera = CameraFactory.getCamera(CameraFactory.CameraType.TOTK).getCamera();
		// Left and up count negative: 2 × -8 = -16 on X and 1 × -8 = -8 on Y; polled because the
		// moves land off the test thread.
		until(() -> pan(camera, "panX") == -16 && pan(camera, "panY") == -8);
	}

	private static int pan(Camera camera, String axis) throws Exception {
		// panX and panY are private in Camera, so they are read by reflection; a wrong name throws
		// and fails the test.
		Field f = Camera.class.getDeclaredField(axis);
		f.setAccessible(true);
		return f.getInt(camera);
	}

	@Test
	public void wrongPasswordAsksForTheRightOneWhichConnects() throws Exception {
		// 111111 is not the 888888 the camera accepts, so the connect is refused and the home
		// screen asks for the password.
		Activity main = homeWithCamera("111111");
		// The home screen starts other screens too.
		final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		until(() -> {
			ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			// Each call takes the next recorded request off the list, so requests for other
			// screens are passed over and dropped.
			if (next != null && CameraRestDidPwdActivity.class.getName().equals(next.intent.getComponent().getClassName()))
				asked[0] = next;
			return asked[0] != null;
		});
		ShadowActivity.IntentForResult ask = asked[0];
		Activity retype = Robolectric.buildActivity(CameraRestDidPwdActivity.class, ask.intent).setup().get();
		((EditText) retype.findViewById(R.id.add_camera_pwd)).setText("888888");
		retype.findViewById(R.id.btn_sure).performClick();
		// Robolectric does not deliver activity results itself, so the retype screen's code and
		// intent are handed to the home screen, which then connects with 888888.
		shadowOf(main).receiveResult(ask.intent, shadowOf(retype).getResultCode(), shadowOf(retype).getResultIntent());
		waitForLiveFrames(main);
	}
}
