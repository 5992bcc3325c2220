/*
 * Stand-in for the gateway box and the devices behind it (devices that can't be had here): a plain
 * UDP program on loopback that answers the app's packets, written from the app's code. It speaks
 * the datagram layout described at the top of src/main/jni/ismart.c.
 *
 *   java -cp target/classes -Dismart.gateway.port=3000 standin.GatewayBox GATEWAY_MAC [TYPE:MAC ...]
 *
 * TYPE is the device's type byte in hex (41 outlet or lamp holder, 10 RGB/white light, 1C-1F wall
 * switch, 42 curtain, 40 power meter, 30 environment sensor, 31/33 safety sensor, 20/01 IR box, or
 * any other type, which echoes). A device's state is kept, so a status read shows the last command.
 * Packets to a MAC that is neither the gateway's, all-zero nor listed get no answer.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GatewayBox implements Runnable {

	static final int HDR = 26, FRAME = 32;

	private final DatagramSocket sock;
	private final byte[] mac;
	private final Map<String, Integer> types = new LinkedHashMap<>();
	private final Map<String, byte[]> state = new HashMap<>();
	private final Timer timer = new Timer(true);

	public GatewayBox(int port, String gatewayMac, String... devices) throws IOException {
		sock = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		mac = mac(gatewayMac);
		for (String d : devices) {
			String[] p = d.split(":");
			types.put(p[1].toUpperCase(), Integer.parseInt(p[0], 16));
		}
	}

	public static void main(String[] args) throws IOException {
		GatewayBox g = new GatewayBox(Integer.getInteger("ismart.gateway.port", 3000), args[0],
				Arrays.copyOfRange(args, 1, args.length));
		System.out.println("gateway " + args[0] + " on 127.0.0.1:" + g.port());
		g.run();
	}

	public int port() {
		return sock.getLocalPort();
	}

	public void close() {
		timer.cancel();
		sock.close();
	}

	public void run() {
		byte[] b = new byte[65536];
		while (!sock.isClosed()) {
			DatagramPacket p = new DatagramPacket(b, b.length);
			try {
				sock.receive(p);
			} catch (IOException e) {
				return;
			}
			if (p.getLength() >= HDR) {
				answer(Arrays.copyOf(b, p.getLength()), p.getSocketAddress());
			}
		}
	}

	private synchronized void answer(byte[] req, SocketAddress to) {
		int func = req[2] & 0xFF;
		byte[] dst = Arrays.copyOfRange(req, 5, 13);
		byte[] data = Arrays.copyOfRange(req, HDR, req.length);
		String key = str(dst);
		if (Arrays.equals(dst, new byte[8]) || Arrays.equals(dst, mac)) {
			if (func == 0x08) {
				reply(req, 0x09, mac, roomList(), to);
			} else {
				reply(req, func == 0xFF ? 0xFE : func, mac, func == 0xC0 ? data : new byte[] { 1 }, to);
			}
			return;
		}
		Integer type = types.get(key);
		if (type == null) {
			return;
		}
		byte[] st = state(key, type);
		int out = func == 0xFF ? 0xFE : func;
		switch (type) {
			case 0x41: // outlet, lamp holder: [on][open secs BE4][open flag][close secs BE4][close flag]
				if (func == 1 || func == 2) st[0] = (byte) (func == 1 ? 1 : 0);
				if (func == 3 && data.length >= 10) {
					System.arraycopy(data, 0, st, 1, 10);
					if (st[5] == 4) st[5] = 3; // a cancelled timer reads back as none
					if (st[10] == 4) st[10] = 3;
				}
				break;
			case 0x1C: case 0x1D: case 0x1E: case 0x1F: case 0x60: // wall switch: channel n on 2n+1, off 2n+2
				if (func >= 1 && func <= 8) st[(func - 1) / 2] = (byte) (func % 2);
				break;
			case 0x10: // RGB / white light: [1 on, 2 off][freedom mode, <=1 on][R G B W as BE16]
				if (func == 1 || func == 2) st[0] = (byte) func;
				if (func == 3 && data.length >= 8) {
					System.arraycopy(data, 0, st, 2, 8);
					st[1] = 2;
				}
				if (func == 4) st[1] = 1;
				break;
			case 0x42: // curtain: [position][clock synced][target][0][5 timers x 8]
				if (func == 2 && data.length > 0) st[0] = st[2] = data[0];
				if (func == 0xFB) st[1] = 1;
				if (func == 4 && data.length == 44) System.arraycopy(data, 4, st, 4, 40);
				break;
			case 0x40: // power meter: status 29 bytes, timers 44 bytes, limits 29 bytes
				if (func == 1 || func == 2) st[0] = (byte) func;
				if (func == 0xFB) st[1] |= 2;
				if (func == 7) Arrays.fill(st, 21, 25, (byte) 0);
				// timer slots are numbered 1-5; a set carries one slot, which replaces that slot
				byte[] tm = state.computeIfAbsent(key + "t", k -> new byte[] { 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0,
						0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0 });
				for (int n = 0; func == 3 && data.length == 44 && n < 5; n++) {
					if (data[4 + 8 * n] != 0) System.arraycopy(data, 4 + 8 * n, tm, 4 + 8 * n, 8);
				}
				if (func == 5 && data.length == 29) state.put(key + "l", data);
				boolean on = st[0] == 1;
				put4(st, 9, 220000);
				put4(st, 13, on ? 500 : 0);
				put4(st, 17, on ? 110000 : 0);
				if (func == 3 || func == 4) st = tm; // the timing and limit screens read their table back
				if (func == 5 || func == 6) st = state.computeIfAbsent(key + "l", k -> new byte[29]);
				break;
			case 0x20: case 0x01: // IR box: learning is acked with 0xFE, the learned code follows with the same seq
				if (func == 1) {
					final byte[] code = new byte[16];
					for (int i = 0; i < code.length; i++) code[i] = (byte) (req[4] + i);
					timer.schedule(new TimerTask() {
						public void run() {
							reply(req, 2, dst, code, to);
						}
					}, 1000);
					out = 0xFE;
					st = new byte[0];
				} else if (func != 0xFF) {
					st = data;
				}
				break;
			case 0x30: case 0x31: case 0x33: // sensors: fixed readings; matching succeeds
				break;
			default:
				st = data;
		}
		reply(req, out, dst, st, to);
	}

	private byte[] state(String key, int type) {
		byte[] st = state.get(key);
		if (st == null) {
			switch (type) {
				case 0x41: st = new byte[] { 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 3 }; break;
				case 0x10: st = new byte[] { 2, 2, 0, 0, 0, 0, 0, 0, 0, 0 }; break;
				case 0x42: st = new byte[44]; break;
				case 0x40: st = new byte[29]; st[0] = 2; break;
				// gas 0, 25.0 C, 50.0 %, PM2.5 35, 300 lx
				case 0x30: st = new byte[] { 0, 0, (byte) 250, 1, (byte) 244, 0, 0, 0, 35, 0, 0, 1, 44, 0, 0 }; break;
				default: st = new byte[] { 0, 0, 0, 0 };
			}
			state.put(key, st);
		}
		return st;
	}

	/** The room's status list: [short address][type][bit n = channel n on][age 0] per device. */
	private byte[] roomList() {
		byte[] out = new byte[types.size() * 5];
		int i = 0;
		for (Map.Entry<String, Integer> d : types.entrySet()) {
			byte[] m = mac(d.getKey()), st = state(d.getKey(), d.getValue());
			int t = d.getValue(), bits = 0;
			boolean sw = t >= 0x1C && t <= 0x1F || t == 0x60;
			for (int n = 0; n < (sw ? 4 : 1); n++) {
				if ((sw || t == 0x10 || t == 0x40 || t == 0x41) && st[n] == 1) bits |= 1 << n;
			}
			out[i] = m[6];
			out[i + 1] = m[7];
			out[i + 2] = (byte) t;
			out[i + 3] = (byte) bits;
			i += 5;
		}
		return out;
	}

	/** Echoes type, version, seq, destination MAC and control func; long data goes in frames. */
	private void reply(byte[] req, int func, byte[] src, byte[] data, SocketAddress to) {
		int frames = Math.max(1, (data.length + FRAME - 1) / FRAME);
		for (int f = 0; f < frames; f++) {
			int from = f * FRAME, n = Math.min(FRAME, data.length - from);
			byte[] b = new byte[HDR + n];
			System.arraycopy(req, 0, b, 0, 13);
			b[2] = (byte) func;
			System.arraycopy(src, 0, b, 13, 8);
			System.arraycopy(req, 21, b, 21, 2);
			b[23] = (byte) frames;
			b[24] = (byte) (f + 1);
			b[25] = 100;
			System.arraycopy(data, from, b, HDR, n);
			try {
				sock.send(new DatagramPacket(b, b.length, to));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void put4(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (24 - 8 * i));
	}

	private static byte[] mac(String s) {
		byte[] b = new byte[8];
		String[] p = s.split("-");
		for (int i = 0; i < p.length && i < 8; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
	}

	private static String str(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(s.length() > 0 ? "-" : "").append(String.format("%02X", x));
		return s.toString();
	}
}
