/*
 * Robolectric tests drive the curtain and ceiling-lamp screens end to end against a GatewayBox
 * that GatewayStandIn.hall starts and that answers on the LAN for the listed devices. Each test
 * calls home to start the box, then builds a screen from the Intent that device returns, which
 * also stores the device in DeviceManager. Replies arrive asynchronously, so results are awaited
 * with until. Views that Robolectric does not draw are read by reflection through field. Lamp
 * frames are caught by registering a second callback on the screen's sequence handle through
 * frames and matching them with sent.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.ui.widge.CurtainTouchView;
import com.zalnelin.ismartandroid2.ui.widge.CurtainView;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayBox;

/** Curtains and ceiling lamps through their screens, with the gateway stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class CurtainsAndCeilingLampsTest {
	/**
	 * The curtain and IR box addresses share the gateway's prefix. LAMP is a two-byte address
	 * whose bytes 0x12 and 0x34 are what sent expects at frame positions 5 and 6.
	 */
	static final String GW = "00-12-4B-00-00-00-C0-00", CURTAIN = "00-12-4B-00-00-00-C0-01", IRBOX = "00-12-4B-00-00-00-C0-02", LAMP = "12-34";
	/**
	 * Set by home and closed by stop after each test.
	 */
	private GatewayBox box;

	/** A room bound to the gateway, which is online on the LAN and answers for the given devices. */
	private void home(String... devices) throws Exception {
		// Each entry of devices is a prefix, a colon and a MAC, as in "42:" + CURTAIN. With no
		// entries the gateway answers for no device, which the failure-message test depends on.
		box = GatewayStandIn.hall(GW, 0, devices);
	}

	/** The device stored in the room, as LivingRoomFragment passes it to its screen. */
	private static Intent device(String mac, String type) {
		// Stored under the name "Window" in room "Hall"; the learning test later looks its keys up
		// by that same name. The Intent carries the model read back from DeviceManager rather than
		// a new object.
		DeviceManager.getInstance().addDevice(mac, 1, type, "Window", "Hall");
		return new Intent().putExtra("deviceinfo", DeviceManager.getInstance().getDeviceByMac(mac));
	}

	@After
	public void stop() {
		// Guards against home having thrown before box was assigned.
		if (box != null) {
			box.close();
		}
	}

	/** What a view shows, which Robolectric does not draw. */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones. A name that class does not declare throws NoSuchFieldException and fails the test.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The frames that the gateway answered for the screen, in place of the screen's own (empty) callbacks. */
	private List<byte[]> frames(BaseControlActivity a) {
		// A copy-on-write list lets the callback add frames while the test iterates, streams or
		// clears the list without a ConcurrentModificationException.
		List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
		// Only frames answered after this registration land in the list, so it has to be called
		// before the click whose frames the test awaits.
		NetworkServiceConnector.getInstance(a).registerCallback(a.mSeqH, new ICallback.Stub() {
			public void callbackSuccess(Packet p) {
				frames.add(p.getData());
			}

			public void callbackFail(Packet p) {
			}
		});
		return frames;
	}

	/** The lamp's 8-byte radio frame: header, code in byte 2 or 4, address bytes, checksum. */
	private static boolean sent(List<byte[]> frames, int header, int at, int code) {
		// Returns true at the first frame that matches, so older unrelated frames in the list do
		// no harm.
		for (byte[] f : frames) {
			int sum = 0;
			// Bytes are signed and summed as ints; only the low byte is compared. For 53 4D 26 00
			// 00 12 34 the sum is 83+77+38+18+52 = 268, and (byte) 268 is 12, so byte 7 must be
			// 0x0C.
			for (int i = 0; i < 7; i++) sum += f[i];
			// code is compared as an int, so callers may pass either a number or a char such as
			// 'P' (0x50).
			if (f.length == 8 && f[0] == 0x53 && f[1] == header && f[at] == code && f[5] == 0x12 && f[6] == 0x34 && f[7] == (byte) sum) return true;
		}
		// Callers poll this through until, so false only means no matching frame has arrived yet.
		return false;
	}

	private static void tap(View v, int action, float x, float y) {
		// Down and event times and meta state are 0. Going through dispatchTouchEvent runs the
		// view's touch listener and onTouchEvent as a real touch would.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void aCurtainOpenedStoppedAtAPositionAndClosedShowsEachReply() throws Exception {
		home("42:" + CURTAIN);
		CurtainJenerationActivity a = Robolectric.buildActivity(CurtainJenerationActivity.class, device(CURTAIN, "CURTAIN_OPENCLOSE_SINGLE")).setup().get();
		SeekBar bar = a.findViewById(R.id.seekClothBar);
		CurtainTouchView curtain = a.findViewById(R.id.bitmapmesh_second);
		// Positions are visited in order from fully open to closed. For a curtain 300 px wide and
		// position 40, timerTask's location must reach 300 * 40 / 100 = 120.
		for (int at : new int[] { 100, 40, 0 }) {
			// As the curtain view reports a drag: polling stops, the position goes out, polling restarts.
			a.startStatus(false);
			// Called directly with FROM_ONTOUCH, as the curtain view would call it, instead of
			// synthesising a drag.
			a.returnTouchResult(at, CurtainJenerationActivity.FROM_ONTOUCH);
			a.startStatus(true);
			// The status read shows the position on the bar, and the curtain slides to it.
			until(() -> bar.getProgress() == at && (int) field(field(curtain, "timerTask"), "location") == curtain.getWidth() * at / 100);
		}
	}

	@Test
	public void aDragTakenAwayFromTheCurtainLetsTheCurtainBelowFollowItsStatusAgain() throws Exception {
		home();
		CurtainJenerationActivity a = Robolectric.buildActivity(CurtainJenerationActivity.class, device(CURTAIN, "CURTAIN_OPENCLOSE_DOUBLE")).setup().get();
		CurtainTouchView cloth = a.findViewById(R.id.bitmapmesh_second), yarn = a.findViewById(R.id.bitmapmesh);
		// For the yarn, position 100 settles at width / 1.5, e.g. 200 for a width of 300, which
		// the next line waits for.
		yarn.setLocation(100);
		until(() -> (int) field(yarn, "currentLocation") == (int) (yarn.getWidth() / 1.5));
		// A press beside the drawn cloth drags the yarn below it, until a parent takes the gesture.
		tap(cloth, MotionEvent.ACTION_DOWN, yarn.getWidth() / 3, 1);
		// A cancel after the down is what a view gets when its parent intercepts the gesture.
		tap(cloth, MotionEvent.ACTION_CANCEL, yarn.getWidth() / 3, 1);
		yarn.setLocation(0);
		// A non-null timerTask after setLocation(0) shows the yarn moves toward its status again
		// instead of staying held by the cancelled drag.
		assertTrue(field(yarn, "timerTask") != null);
	}

	@Test
	public void aRemoteCurtainLearnsItsKeysThenClosesStopsAndOpens() throws Exception {
		home("01:" + IRBOX);
		// The returned Intent is dropped; this only stores the IR box with the type IRRFMOTE,
		// which the curtain screen uses for learning and sending.
		device(IRBOX, "IRRFMOTE");
		CurtainActivity a = Robolectric.buildActivity(CurtainActivity.class, device(CURTAIN, "CURTAIN")).setup().get();
		// In learning mode each key waits for the remote's code, which the IR box sends back.
		a.findViewById(R.id.timing_Btn).performClick();
		for (int key : new int[] { R.id.openBtn, R.id.pauseBtn, R.id.closeBtn }) {
			// Each key's tag is the key name that the learned code is stored under, so it is read
			// before the click.
			String tag = a.findViewById(key).getTag().toString();
			a.findViewById(key).performClick();
			// A key learned for the device named "Window" with this tag shows that the IR box's
			// answer was stored.
			until(() -> DeviceKeyManager.getInstance().getAllDeviceKeysByName("Window").stream().anyMatch(k -> k.getName().equals(tag)));
			ShadowDialog.getLatestDialog().dismiss();
			// Idling the main looper runs the work queued by the dismissal before the next key is
			// pressed.
			shadowOf(getMainLooper()).idle();
		}
		// The second click on timing_Btn leaves learning mode, so the following clicks send the
		// learned codes.
		a.findViewById(R.id.timing_Btn).performClick();
		CurtainView view = a.findViewById(R.id.curtainView1);
		// Robolectric does not draw the window; the first draw sets the curtain's step.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		a.findViewById(R.id.closeBtn).performClick();
		// black_width grows from 0 while the curtain closes.
		until(() -> (int) field(view, "black_width") > 0);
		a.findViewById(R.id.pauseBtn).performClick();
		until(() -> (boolean) field(view, "isPause"));
		a.findViewById(R.id.openBtn).performClick();
		// Opening brings black_width back to 0.
		until(() -> (int) field(view, "black_width") == 0);
	}

	@Test
	public void timersSavedAreListedWithTheirPositionsAndOpenForEditing() throws Exception {
		// The gateway answers for the curtain, so the timer list can load.
		home("42:" + CURTAIN);
		Intent info = device(CURTAIN, "CURTAIN_OPENCLOSE_SINGLE");
		// Row 0 is set to 07:30 at position 60 but is not saved yet.
		CurtainTimmingEditActivity edit = editor(info, 0, 7, 30, 60);
		edit.findViewById(R.id.curtain_data_choose).performClick();
		// Robolectric only records the started activity, so the week chooser is built by hand from
		// the recorded intent.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		CurtainAlertWeekChooseActivity week = Robolectric.buildActivity(CurtainAlertWeekChooseActivity.class, pick).setup().get();
		week.findViewById(R.id.monday_view).performClick();
		week.findViewById(R.id.wednesday_view).performClick();
		// editBtn on the chooser confirms the ticked days and sets its result.
		week.findViewById(R.id.editBtn).performClick();
		// The result is handed back by hand, as Robolectric does not deliver it between the two
		// activities.
		shadowOf(edit).receiveResult(pick, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
		edit.findViewById(R.id.editBtn).performClick();
		// The edit screen finishes once the timer is saved.
		until(edit::isFinishing);
		// Row 1 is saved at 22:15 with position 100 and no days chosen.
		CurtainTimmingEditActivity second = editor(info, 1, 22, 15, 100);
		second.findViewById(R.id.editBtn).performClick();
		until(second::isFinishing);

		// A new list screen reads the saved timers back rather than reusing state from the
		// editors.
		CurtainTimmingActivity again = Robolectric.buildActivity(CurtainTimmingActivity.class, info).setup().get();
		ListView saved = (ListView) ((ViewPager) again.findViewById(R.id.viewpager)).getChildAt(0);
		// The list still holds five rows after two saves, as it did before either of them, so
		// saved timers fill rows instead of adding them.
		until(() -> saved.getAdapter().getCount() == 5);
		View row = saved.getAdapter().getView(0, null, saved);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// Each chosen day is followed by a space, so the trailing space is part of the expected
		// text.
		assertEquals(again.getString(R.string.monday_temp) + " " + again.getString(R.string.wednesday_temp) + " ", ((TextView) row.findViewById(R.id.weekly)).getText().toString());
		// A saved timer's switch is on.
		assertTrue(((Switch) row.findViewById(R.id.vibratorBtn)).isChecked());
		ProgressBar position = row.findViewById(R.id.progressbar_cloth);
		assertEquals(View.VISIBLE, position.getVisibility());
		assertEquals(60, position.getProgress());
		// A laid-out list hands a row's view back for another row.
		assertSame(row, saved.getAdapter().getView(1, row, saved));
		assertEquals("22:15", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(100, position.getProgress());
		// Clicking row 1 opens the editor on the timer saved there.
		row.findViewById(R.id.layout_curtain_item).performClick();
		CurtainTimmingEditActivity opened = Robolectric.buildActivity(CurtainTimmingEditActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		// The hour wheel's item index equals the hour, so 22 means 22:15 was read back.
		assertEquals(22, ((WheelView) opened.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(100, ((SeekBar) opened.findViewById(R.id.seekClothBar)).getProgress());
	}

	/** The timer list as the curtain screen opens it, then the edit screen of a row, set to a time and position. */
	private static CurtainTimmingEditActivity editor(Intent info, int row, int hour, int min, int position) throws Exception {
		// Built again on each call, so the second editor sees the timer that the first one saved.
		CurtainTimmingActivity list = Robolectric.buildActivity(CurtainTimmingActivity.class, info).setup().get();
		ListView timers = (ListView) ((ViewPager) list.findViewById(R.id.viewpager)).getChildAt(0);
		// Row 0 or 1 is only clicked once the adapter has its five rows.
		until(() -> timers.getAdapter().getCount() == 5);
		// getView with a null convertView inflates a row outside the list; clicking its layout
		// still runs the adapter's click handler, which starts the editor.
		timers.getAdapter().getView(row, null, timers).findViewById(R.id.layout_curtain_item).performClick();
		CurtainTimmingEditActivity edit = Robolectric.buildActivity(CurtainTimmingEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(min);
		((SeekBar) edit.findViewById(R.id.seekClothBar)).setProgress(position);
		// Returned unsaved: callers press editBtn to store the timer.
		return edit;
	}

	@Test
	public void aCeilingLampIsPairedAndItsBrightnessSetOnTheRoundControl() throws Exception {
		home();
		// Built with the two-byte LAMP address that sent checks for.
		CellingLampSingleActivity a = Robolectric.buildActivity(CellingLampSingleActivity.class, device(LAMP, "SINGLE_CELLING_LAMP")).setup().get();
		// Registered before any click, so the pairing frame is caught.
		List<byte[]> frames = frames(a);
		a.findViewById(R.id.popBtn).performClick();
		// popBtn opens a popup window; radio_brand_select inside it starts pairing.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.radio_brand_select).performClick();
		// The pairing frame has header 0x4D and code 0x26 at byte 2.
		until(() -> sent(frames, 0x4D, 2, 0x26));
		// back closes pairing before the brightness is set.
		a.findViewById(R.id.back).performClick();
		// The right end of the white arc is its last point, 30.
		View white = a.findViewById(R.id.circularTouch_down);
		// The touch is at the view's right edge and top, x = width and y = 0.
		tap(white, MotionEvent.ACTION_DOWN, white.getWidth(), 0);
		tap(white, MotionEvent.ACTION_UP, white.getWidth(), 0);
		assertEquals(30, white.getTag());
		// The brightness frame carries its code at byte 4 rather than 2, which is why sent takes
		// the index.
		until(() -> sent(frames, 0x4D, 4, 20));
	}

	@Test
	public void aFourChannelCeilingLampIsPairedThenSwitchedAllOnAndOneOff() throws Exception {
		home();
		CellingLampActivity a = Robolectric.buildActivity(CellingLampActivity.class, device(LAMP, "CELLING_LAMP")).setup().get();
		// editBtn starts the pairing screen, which is built from the recorded intent.
		a.findViewById(R.id.editBtn).performClick();
		CellingLampMatchActivity match = Robolectric.buildActivity(CellingLampMatchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The match screen has its own sequence handle, so its frames are collected apart from the
		// main screen's.
		List<byte[]> pairing = frames(match);
		match.findViewById(R.id.firtst_button).performClick();
		// Header 0x50 is the same value as 'P', used for the switching frames below.
		until(() -> sent(pairing, 0x50, 2, 0x28));
		// After back, the main screen's own callback is wrapped next.
		match.findViewById(R.id.back).performClick();

		List<byte[]> frames = frames(a);
		// Each button gets a down then an up, as a tap; all on is sent first, then channel one.
		for (int button : new int[] { R.id.button_on, R.id.button_one_child }) {
			tap(a.findViewById(button), MotionEvent.ACTION_DOWN, 1, 1);
			tap(a.findViewById(button), MotionEvent.ACTION_UP, 1, 1);
			// '%' is expected for all on and '+' for channel one.
			until(() -> sent(frames, 'P', 2, button == R.id.button_on ? '%' : '+'));
		}
		// Channel one, toggled after all on, reads OFF; channel two, untouched since all on, still
		// reads ON.
		assertEquals("OFF", ((Button) a.findViewById(R.id.button_one_child)).getText().toString());
		assertEquals("ON", ((Button) a.findViewById(R.id.button_two_child)).getText().toString());
		// Held, ON repeats its hold code from the first frame on.
		frames.clear();
		// A down with no up, so the button stays held while until waits.
		tap(a.findViewById(R.id.button_on), MotionEvent.ACTION_DOWN, 1, 1);
		until(() -> sent(frames, 'P', 2, '5'));
		tap(a.findViewById(R.id.button_on), MotionEvent.ACTION_UP, 1, 1);
		// Every frame received up to the release carries '5' at byte 2, so no tap code came out of
		// the hold.
		assertTrue(frames.stream().allMatch(f -> f[2] == '5'));
	}

	@Test
	public void aCurtainThatDoesNotAnswerShowsTheFailureMessage() throws Exception {
		// The gateway answers for no device, so the curtain's status read gets no answer.
		home();
		CurtainJenerationActivity a = Robolectric.buildActivity(CurtainJenerationActivity.class, device(CURTAIN, "CURTAIN_OPENCLOSE_SINGLE")).setup().get();
		TextView note = a.findViewById(R.id.notification);
		// The curtain label with its spaces removed, followed by the notification tip, is the text
		// the screen shows on failure.
		String text = a.getString(R.string.curtain_cloth_string).replace(" ", "") + a.getString(R.string.notification_tip);
		until(() -> text.equals(note.getText().toString()));
	}
}
