/*
 * Stand-in for the voice box (a device that can't be had here): on loopback it answers the app's
 * search for its MAC on UDP (through the gateway stand-in) and takes the app's data on TCP, both on
 * the same port (the app uses 3300):
 *
 *   java -cp target/classes -Dismart.voicebox.port=3300 standin.VoiceBox VOICE_BOX_MAC
 *
 * A TCP frame is [total length BE4][1][2][seq][1][data length BE4][data]. The box keeps the data
 * (received(), and printed when run alone) and answers [9 BE4][1][2][seq][1][0], 0 meaning stored.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VoiceBox implements Runnable {

	private final ServerSocket server;
	private final GatewayBox search;
	private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

	public VoiceBox(int port, String mac) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		search = new GatewayBox(port, mac);
		new Thread(search).start();
	}

	public static void main(String[] args) throws Exception {
		VoiceBox box = new VoiceBox(Integer.getInteger("ismart.voicebox.port", 3300), args[0]);
		System.out.println("voice box " + args[0] + " on 127.0.0.1:" + box.server.getLocalPort());
		new Thread(box).start();
		for (;;) {
			System.out.println(new String(box.received().take(), "UTF-8"));
		}
	}

	/** The data of each frame received, in order. */
	public BlockingQueue<byte[]> received() {
		return received;
	}

	public void close() throws IOException {
		search.close();
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				in.readInt();
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				received.add(data);
				s.getOutputStream().write(new byte[] { 0, 0, 0, 9, 1, 2, head[2], 1, 0 });
				// The app closes the connection once it has read the answer.
				while (in.read() != -1) {
				}
			} catch (IOException e) {
				// a dropped connection or the closed server: wait for the next one or end
			}
		}
	}
}
