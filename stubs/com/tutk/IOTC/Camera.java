// Stands in for the camera SDK's Camera (com.tutk.IOTC.Camera) together with the camera it talks
// to: one IP camera on this machine, inside this process (no network). Its UID is LOCAL_UID, its
// account "admin", its password at first "888888"; a LAN search finds it. Connecting to another
// UID reports an unknown device, a wrong account or password reports a wrong password. Once logged
// in and shown, channel 0 delivers a new plain grey frame with the UID and the camera's clock ten
// times a second, moved by pan/tilt commands and flipped by video-mode requests. Control requests
// are answered from the camera's own state: image quality 1..5, motion sensitivity 0..100, recording
// mode, clock and time zone, Wi-Fi (current network and the networks in reach), password, and the
// recordings on its SD card: turning recording on and then off stores one recording; playing it
// streams channel 1 for as long as it was recorded, then reports its end. Requests and replies that
// carry one value hold it as a little-endian int at byte 4. Everything is reported on the camera's
// own thread. It has no sound.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final String LOCAL_UID = "ISMARTLOCALCAMERA001";
	private static final int PLAY_CHANNEL = 1;
	private static final String[] NETWORKS = { "iSmart-Home", "iSmart-Guest" };

	// The camera's own state.
	private static String password = "888888", ssid = NETWORKS[0], wifiKey = "12345678", ntpServer = "";
	private static int quality = 3, sensitivity = 50, recordType, timeZone = -28800, ntpEnable;
	private static long clockOffset, recordStart;
	/** {start as wall-clock seconds, length in ms} */
	private static final List<long[]> records = new ArrayList<long[]>();

	// This connection.
	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private final Set<Integer> started = ConcurrentHashMap.newKeySet(), shown = ConcurrentHashMap.newKeySet();
	private boolean online, paused;
	private int flip, panX, panY;
	private long[] playing;
	private long played;

	public static int init() {
		return 0;
	}

	public static st_LanSearchInfo[] SearchLAN() {
		st_LanSearchInfo found = new st_LanSearchInfo();
		found.UID = LOCAL_UID.getBytes();
		return new st_LanSearchInfo[] { found };
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		listeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	public void connect(final String uid) {
		post(() -> {
			online = LOCAL_UID.equals(uid);
			for (IRegisterIOTCListener l : listeners)
				l.receiveSessionInfo(this, online ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_UNKNOWN_DEVICE);
		});
		worker.scheduleAtFixedRate(this::sendFrames, 100, 100, TimeUnit.MILLISECONDS);
	}

	public void disconnect() {
		worker.shutdownNow();
	}

	public void start(final int avChannel, final String viewAcc, final String viewPwd) {
		post(() -> {
			if (!online)
				return;
			boolean ok = "admin".equals(viewAcc) && password.equals(viewPwd);
			if (ok)
				started.add(avChannel);
			for (IRegisterIOTCListener l : listeners)
				l.receiveChannelInfo(this, avChannel, ok ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
		});
	}

	public void stop(int avChannel) {
		started.remove(avChannel);
		shown.remove(avChannel);
	}

	public void startShow(int avChannel, boolean noClearBuf) {
		shown.add(avChannel);
	}

	public void stopShow(int avChannel) {
		shown.remove(avChannel);
	}

	// No microphone or speaker: sound requests change nothing.
	public void startListening(int avChannel) {
	}

	public void stopListening(int avChannel) {
	}

	public void startSpeaking(int avChannel) {
	}

	public void stopSpeaking(int avChannel) {
	}

	public void sendIOCtrl(int avChannel, final int type, final byte[] data) {
		post(() -> answer(type, data));
	}

	private void post(Runnable r) {
		if (!worker.isShutdown())
			worker.execute(r);
	}

	private static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static long wallClock() {
		return now() / 1000 - timeZone;
	}

	private void answer(int type, byte[] d) {
		if (!started.contains(DEFAULT_AV_CHANNEL))
			return;
		int v = d.length >= 8 ? Packet.byteArrayToInt_Little(d, 4) : 0;
		switch (type) {
		case IOTYPE_USER_IPCAM_PTZ_COMMAND: // 0 up, 1 down, 2 left, 3 right
			panX += v == 2 ? -8 : v == 3 ? 8 : 0;
			panY += v == 0 ? -8 : v == 1 ? 8 : 0;
			break;
		case IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ: // 0 normal, 1 upside down, 2 mirrored
			flip = v;
			break;
		case IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
			value(IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP, 0, quality);
			break;
		case IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
			quality = v;
			break;
		case IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
			value(IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP, 0, sensitivity);
			break;
		case IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			sensitivity = v;
			break;
		case IOTYPE_USER_IPCAM_GETRECORD_REQ:
			value(IOTYPE_USER_IPCAM_GETRECORD_RESP, 0, recordType);
			break;
		case IOTYPE_USER_IPCAM_SETRECORD_REQ:
			if (recordType == 0 && v != 0)
				recordStart = now();
			else if (recordType != 0 && v == 0)
				records.add(new long[] { recordStart / 1000 - timeZone, now() - recordStart });
			recordType = v;
			break;
		case IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ:
			records.clear();
			break;
		case IOTYPE_USER_IPCAM_SETPASSWORD_REQ: // old[32], new[32]
			boolean ok = password.equals(text(d, 0));
			if (ok)
				password = text(d, 32);
			value(IOTYPE_USER_IPCAM_SETPASSWORD_RESP, 0, ok ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_GET_TIME_REQ: // reply: now (s), time zone (s west of UTC), ntp on, ntp server[32]
			reply(IOTYPE_USER_IPCAM_GET_TIME_RESP, buf(44).putInt((int) (now() / 1000)).putInt(timeZone)
					.putInt(ntpEnable).put(field(ntpServer)));
			break;
		case IOTYPE_USER_IPCAM_SET_TIME_REQ: // as the GET_TIME reply
			clockOffset = Packet.byteArrayToInt_Little(d, 0) * 1000L - System.currentTimeMillis();
			timeZone = v;
			ntpEnable = Packet.byteArrayToInt_Little(d, 8);
			ntpServer = text(d, 12);
			value(IOTYPE_USER_IPCAM_SET_TIME_RESP, 0, 0);
			break;
		case IOTYPE_USER_IPCAM_GETWIFI_REQ: // reply: ssid[32], key[32], mode, enctype, signal, status
			reply(IOTYPE_USER_IPCAM_GETWIFI_RESP, buf(68).put(field(ssid)).put(field(wifiKey))
					.put(new byte[] { 1, 4, 90, 1 }));
			break;
		case IOTYPE_USER_IPCAM_LISTWIFIAP_REQ: // reply: count, then per network ssid[32], mode, enctype, signal, status
			ByteBuffer aps = buf(4 + 36 * NETWORKS.length).putInt(NETWORKS.length);
			for (String n : NETWORKS)
				aps.put(field(n)).put(new byte[] { 1, 4, (byte) (n.equals(ssid) ? 90 : 60), (byte) (n.equals(ssid) ? 1 : 0) });
			reply(IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, aps);
			break;
		case IOTYPE_USER_IPCAM_SETWIFI_REQ: // ssid[32], key[32], mode, enctype
			ssid = text(d, 0);
			wifiKey = text(d, 32);
			value(IOTYPE_USER_IPCAM_SETWIFI_RESP, 0, 0);
			break;
		case IOTYPE_USER_IPCAM_LISTEVENT_REQ: // reply: channel, total, index, end flag, count, 0, then per record STimeDay, event, status, 0, 0
			ByteBuffer list = buf(12 + 12 * records.size()).putInt(0).putInt(records.size())
					.put(new byte[] { 0, 1, (byte) records.size(), 0 });
			for (long[] r : records)
				list.put(STimeDay.parseTime(r[0])).putInt(0);
			reply(IOTYPE_USER_IPCAM_LISTEVENT_RESP, list);
			break;
		case IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL: // as SMsgAVIoctrlPlayRecord; reply: command, result
			if (v == AVIOCTRL_RECORD_PLAY_START) {
				playing = null;
				for (long[] r : records)
					if (Arrays.equals(STimeDay.parseTime(r[0]), Arrays.copyOfRange(d, 12, 20)))
						playing = r;
				played = 0;
				paused = false;
				reply(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, buf(8).putInt(v).putInt(playing == null ? -1 : PLAY_CHANNEL));
			} else if (v == AVIOCTRL_RECORD_PLAY_PAUSE) {
				paused = !paused;
				value(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, v, 0);
			} else if (v == AVIOCTRL_RECORD_PLAY_STOP) {
				stop(PLAY_CHANNEL);
				value(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, v, 0);
			}
			break;
		case IOTYPE_USER_IPCAM_REBOOT_REQ:
			online = false;
			started.clear();
			for (IRegisterIOTCListener l : listeners)
				l.receiveSessionInfo(this, CONNECTION_STATE_DISCONNECTED);
			break;
		}
	}

	private void sendFrames() {
		for (int ch : shown) {
			if (!started.contains(ch))
				continue;
			if (ch == PLAY_CHANNEL) {
				if (playing == null || paused)
					continue;
				if ((played += 100) > playing[1]) {
					playing = null;
					value(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, AVIOCTRL_RECORD_PLAY_END, 0);
					continue;
				}
			}
			for (IRegisterIOTCListener l : listeners)
				l.receiveFrameData(this, ch, frame(ch == PLAY_CHANNEL ? playing[0] + played / 1000 : wallClock()));
		}
	}

	private Bitmap frame(long time) {
		Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.GRAY);
		c.scale(flip == 2 ? -1 : 1, flip == 1 ? -1 : 1, 160, 90);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(18);
		c.drawText(LOCAL_UID, 60 + panX, 80 + panY, p);
		c.drawText(new STimeDay(STimeDay.parseTime(time)).getLocalTime(), 60 + panX, 110 + panY, p);
		return bmp;
	}

	private void value(int type, int first, int second) {
		reply(type, buf(8).putInt(first).putInt(second));
	}

	private void reply(int type, ByteBuffer b) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveIOCtrlData(this, DEFAULT_AV_CHANNEL, type, b.array());
	}

	private static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] field(String s) {
		return Arrays.copyOf(s.getBytes(), 32);
	}

	private static String text(byte[] d, int offset) {
		return new String(d, offset, Math.min(32, d.length - offset)).trim();
	}
}
