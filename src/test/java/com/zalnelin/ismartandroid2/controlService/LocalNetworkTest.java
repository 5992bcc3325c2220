/*
 * Sends device commands through NetworkServiceConnector over loopback and collects the outcome on
 * a callback registered under one sequence head. start takes a head from getSeqH and registers a
 * callback that queues each success or failure with its packet. reply takes the next entry within
 * 8 seconds and checks which kind it is. One test drives an RGB light against a GatewayBox and
 * reads its colour back. The other points the gateway at a socket that never answers and counts
 * how many times each command was sent before it failed.
 */
package com.zalnelin.ismartandroid2.controlService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.OutletDevice;
import com.zalnelin.ismartandroid2.devices.RGBLightDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

/** Device commands through NetworkServiceConnector, the native library and the gateway stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LocalNetworkTest {

	/**
	 * The connector's callbacks fill this queue off the test thread while reply drains it, so a
	 * blocking, thread-safe queue is used.
	 */
	private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	private GatewayBox box;
	private NetworkServiceConnector nsc;
	private byte head;

	/** Registers a callback as BaseControlActivity.onServiceConnected does. */
	@Before
	public void start() {
		nsc = NetworkServiceConnector.getInstance(RuntimeEnvironment.getApplication());
		// Replies find their callback by this head byte, so it is registered before any command is
		// sent under it.
		head = nsc.getSeqH();
		nsc.registerCallback(head, new ICallback.Stub() {
			public void callbackSuccess(Packet p) {
				replies.add(new Object[] { true, p });
			}

			public void callbackFail(Packet p) {
				replies.add(new Object[] { false, p });
			}
		});
	}

	@After
	public void stop() {
		// The connector outlives the test (see GatewayStandIn), so the callback is removed here.
		nsc.unregisterCallback(head);
		if (box != null) {
			box.close();
		}
	}

	private Packet reply(boolean success) throws InterruptedException {
		// poll gives null after 8 seconds with nothing queued, which assertNotNull turns into a
		// failure.
		Object[] r = replies.poll(8, TimeUnit.SECONDS);
		assertNotNull(r);
		assertEquals(success, r[0]);
		return (Packet) r[1];
	}

	/** A device stored in room "Hall". */
	private static DeviceModel device(String mac, String type) {
		// Stored as version 1 in room Hall; the model read back by MAC is what the device classes
		// are built on.
		DeviceManager.getInstance().addDevice(mac, 1, type, "Lamp", "Hall");
		return DeviceManager.getInstance().getDeviceByMac(mac);
	}

	private static iSmartApplication app() {
		return (iSmartApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void rgbColourSetIsReadBack() throws Exception {
		box = GatewayStandIn.hall("00-12-4B-00-00-00-03-00", 0, "10:00-12-4B-00-00-00-03-01");
		RGBLightDevice light = new RGBLightDevice(app(), head, device("00-12-4B-00-00-00-03-01", "RGBLIGHT"), RuntimeEnvironment.getApplication());
		light.getStatus();
		// Each reply's data is fed into the light, so its status follows what the gateway reports.
		light.newRgbLightStatus(reply(true).getData(), true);
		light.setON();
		light.newRgbLightStatus(reply(true).getData(), true);
		// RGBLightActivity.onActivityResult with a preset red at half brightness.
		light.setStatusColor(255, 0, 0, 0);
		light.changeLightNum(39, true);
		// The reply to this change is only checked for success; the status read after it shows the
		// result.
		reply(true);
		light.getStatus();
		light.newRgbLightStatus(reply(true).getData(), true);
		assertTrue(light.status.ison);
		assertEquals(256, light.status.maxNum);
		assertEquals(255, light.status.red);
		assertEquals(0, light.status.green + light.status.blue + light.status.white);
	}

	@Test
	public void aGatewayThatDoesNotAnswerFailsAfterFiveTriesOrOneWithoutResend() throws Exception {
		// Bound to a free loopback port, it receives datagrams but never answers, so every command
		// can only time out.
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			RoomModel room = new RoomModel();
			room.setRoomName("Hall");
			RoomManager.getInstance().addRoom(room);
			GatewayStandIn.online("00-12-4B-00-00-00-04-00", RoomManager.getInstance().getAllRoomByName("Hall").get(0).getId(), silent.getLocalPort());
			DeviceModel model = device("00-12-4B-00-00-00-04-01", "RGBLIGHT");
			new RGBLightDevice(app(), head, model, RuntimeEnvironment.getApplication()).setON();
			// The failure packet carries the device's MAC as its source.
			assertEquals("00-12-4B-00-00-00-04-01", ConvertUtils.boxAddrByteArrayToString(reply(false).getSrcMac()));
			// The RGB light command went out five times in all before it failed.
			assertEquals(5, drain(silent));
			// The same model driven as an outlet fails after a single send.
			new OutletDevice(app(), head, model).setON();
			reply(false);
			assertEquals(1, drain(silent));
		} finally {
			silent.close();
		}
	}

	private static int drain(DatagramSocket s) throws Exception {
		// Counts datagrams until 300 ms pass with none; the failure was already reported, so no
		// resend of that command comes later.
		s.setSoTimeout(300);
		int n = 0;
		try {
			for (;;) {
				s.receive(new DatagramPacket(new byte[2048], 2048));
				n++;
			}
		} catch (SocketTimeoutException e) {
			return n;
		}
	}
}
