// Stands in for the camera SDK's control message definitions (com.tutk.IOTC.AVIOCTRLDEFs): the
// message types that the app and the camera stand-in (Camera) exchange, and the record-time and
// playback request formats.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0313;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x0323;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0327;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x032B;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x0344;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x0345;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0370;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
	public static final int IOTYPE_USER_IPCAM_GET_TIME_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIME_RESP = 0x03A1;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_REQ = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_RESP = 0x03B1;
	public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x03C0;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	/** A moment on the camera's clock: year (2 bytes, little-endian), month, day, weekday, hour, minute, second. */
	public static class STimeDay {
		private final byte[] b = new byte[8];

		public STimeDay(byte[] data) {
			if (data != null)
				System.arraycopy(data, 0, b, 0, Math.min(8, data.length));
		}

		public byte[] toByteArray() {
			return b.clone();
		}

		public String getLocalTime() {
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", (b[0] & 0xFF) | (b[1] & 0xFF) << 8,
					b[2], b[3], b[5], b[6], b[7]);
		}

		/** The time of day as the camera keeps it: seconds since 1970 read as a wall clock. */
		static byte[] parseTime(long seconds) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(seconds * 1000);
			int y = c.get(Calendar.YEAR);
			return new byte[] { (byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1),
					(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.DAY_OF_WEEK),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
		}
	}

	public static class SMsgAVIoctrlPlayRecord {
		/** channel, command, param (ints, little-endian), then the record's STimeDay and 4 spare bytes. */
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(command)
					.putInt(param).put(time, 0, 8).array();
		}
	}
}
