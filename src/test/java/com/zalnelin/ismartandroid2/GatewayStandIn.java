package com.zalnelin.ismartandroid2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.GateOnlineStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

/**
 * Test helper: the gateway stand-in on loopback, with a room bound to it and the gateway online on
 * the LAN, as AssociateRoomActivity leaves them.
 */
public final class GatewayStandIn {

	/** Starts the stand-in on port (0: a free one) with its devices (TYPE:MAC), bound to room "Hall". */
	public static GatewayBox hall(String gw, int port, String... devices) throws Exception {
		GatewayBox box = new GatewayBox(port, gw, devices);
		new Thread(box).start();
		RoomModel room = new RoomModel();
		room.setRoomName("Hall");
		RoomManager.getInstance().addRoom(room);
		online(gw, RoomManager.getInstance().getAllRoomByName("Hall").get(0).getId(), box.port());
		return box;
	}

	/** Binds the room to the gateway, which is stored and online at 127.0.0.1:port. */
	public static void online(String gw, int roomId, int port) {
		RoomManager.getInstance().updateAppointedRoomBoxBindding(gw, roomId);
		GatewayManager.getInstance().addGateway(gw, "Box", 0);
		// The connector outlives a test and keeps the status of a MAC it already knows.
		NetworkServiceConnector nsc = NetworkServiceConnector.getInstance(RuntimeEnvironment.getApplication());
		nsc.addGateway(new GatewayStatus(gw, "Box", GateOnlineStatus.LAN));
		GatewayStatus status = nsc.getGatewayStatus(gw);
		status.setOnlineStatus(GateOnlineStatus.LAN);
		status.setLocalIP("127.0.0.1");
		status.setLocalPort(port);
	}

	/** Lets the app's clock and network threads run until done, for 20 seconds at most. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
