package com.zalnelin.ismartandroid2.controlService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.OutletDevice;
import com.zalnelin.ismartandroid2.devices.RGBLightDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

/**
 * Device commands through NetworkServiceConnector, the native library and the gateway stand-in on
 * 127.0.0.1:3000. Each test uses its own gateway MAC, since the connector outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNetworkTest {

	private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	private GatewayBox box;
	private NetworkServiceConnector nsc;
	private byte head;

	/** Starts the stand-in and registers a callback as BaseControlActivity.onServiceConnected does. */
	private void start(String gateway, String... devices) throws Exception {
		nsc = NetworkServiceConnector.getInstance(RuntimeEnvironment.getApplication());
		head = nsc.getSeqH();
		nsc.registerCallback(head, new ICallback.Stub() {
			public void callbackSuccess(Packet p) {
				replies.add(new Object[] { true, p });
			}

			public void callbackFail(Packet p) {
				replies.add(new Object[] { false, p });
			}
		});
		box = new GatewayBox(3000, gateway, devices);
		new Thread(box).start();
	}

	@After
	public void stop() {
		nsc.unregisterCallback(head);
		if (box != null) {
			box.close();
		}
	}

	private Packet reply(boolean success) throws InterruptedException {
		Object[] r = replies.poll(8, TimeUnit.SECONDS);
		assertNotNull(r);
		assertEquals(success, r[0]);
		return (Packet) r[1];
	}

	/** MainActivity.sentAckToBox: a zero-MAC packet, type 0, func 0xFF, to the broadcast address. */
	private Packet discover() throws InterruptedException {
		Packet pkt = new Packet((byte) 0, (byte) 0, (byte) -1, nsc.getSeq(head), new byte[8], null, null);
		pkt.setDestIp("255.255.255.255");
		pkt.setDestPort(3000);
		nsc.sendPkt(pkt, null);
		return reply(true);
	}

	/** AssociateRoomActivity: the room is bound to the gateway, which is added online on the LAN. */
	private DeviceModel bind(String gateway, String ip, int port, String device, String type) {
		RoomModel room = new RoomModel();
		room.setRoomName("Hall");
		RoomManager.getInstance().addRoom(room);
		RoomManager.getInstance().updateAppointedRoomBoxBindding(gateway, RoomManager.getInstance().getAllRoomByName("Hall").get(0).getId());
		GatewayManager.getInstance().addGateway(gateway, "Box", 0);
		GatewayStatus gw = new GatewayStatus(gateway, "Box", 1);
		gw.setLocalIP(ip);
		gw.setLocalPort(port);
		nsc.addGateway(gw);
		DeviceManager.getInstance().addDevice(device, 1, type, "Lamp", "Hall");
		return DeviceManager.getInstance().getDeviceByMac(device);
	}

	private DeviceModel discoverAndBind(String device, String type) throws InterruptedException {
		Packet found = discover();
		return bind(ConvertUtils.boxAddrByteArrayToString(found.getSrcMac()), found.getDestIp(), found.getDestPort(), device, type);
	}

	private static iSmartApplication app() {
		Application a = RuntimeEnvironment.getApplication();
		return a instanceof iSmartApplication ? (iSmartApplication) a : new iSmartApplication();
	}

	@Test
	public void discoveryFindsTheGatewayAndItsAddress() throws Exception {
		start("00-12-4B-00-00-00-01-00");
		Packet found = discover();
		assertEquals("00-12-4B-00-00-00-01-00", ConvertUtils.boxAddrByteArrayToString(found.getSrcMac()));
		assertEquals("127.0.0.1", found.getDestIp());
		assertEquals(3000, found.getDestPort());
	}

	@Test
	public void outletSwitchedOnAndOffShowsItsStateAndAStatusReadShowsItToo() throws Exception {
		start("00-12-4B-00-00-00-02-00", "41:00-12-4B-00-00-00-02-01");
		OutletDevice outlet = new OutletDevice(app(), head, discoverAndBind("00-12-4B-00-00-00-02-01", "OUTLET"));
		outlet.toggleON();
		assertEquals(1, reply(true).getData()[0]);
		outlet.getStatus();
		assertEquals(1, reply(true).getData()[0]);
		outlet.toggleON();
		Packet off = reply(true);
		assertEquals(0, off.getData()[0]);
		assertEquals("00-12-4B-00-00-00-02-01", ConvertUtils.boxAddrByteArrayToString(off.getSrcMac()));
		outlet.getStatus();
		assertEquals(0, reply(true).getData()[0]);
	}

	@Test
	public void rgbColourSetIsReadBack() throws Exception {
		start("00-12-4B-00-00-00-03-00", "10:00-12-4B-00-00-00-03-01");
		RGBLightDevice light = new RGBLightDevice(app(), head, discoverAndBind("00-12-4B-00-00-00-03-01", "RGBLIGHT"), RuntimeEnvironment.getApplication());
		light.getStatus();
		light.newRgbLightStatus(reply(true).getData(), true);
		light.setON();
		light.newRgbLightStatus(reply(true).getData(), true);
		// RGBLightActivity.onActivityResult with a preset red at half brightness.
		light.setStatusColor(255, 0, 0, 0);
		light.changeLightNum(39, true);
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
		start("00-12-4B-00-00-00-04-00");
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			DeviceModel model = bind("00-12-4B-00-00-00-04-09", "127.0.0.1", silent.getLocalPort(), "00-12-4B-00-00-00-04-01", "RGBLIGHT");
			new RGBLightDevice(app(), head, model, RuntimeEnvironment.getApplication()).setON();
			assertEquals("00-12-4B-00-00-00-04-01", ConvertUtils.boxAddrByteArrayToString(reply(false).getSrcMac()));
			assertEquals(5, drain(silent));
			new OutletDevice(app(), head, model).setON();
			reply(false);
			assertEquals(1, drain(silent));
		} finally {
			silent.close();
		}
	}

	private static int drain(DatagramSocket s) throws Exception {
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
