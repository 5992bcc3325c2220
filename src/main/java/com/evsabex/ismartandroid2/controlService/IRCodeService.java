/*
 * Holds timing constants for common infrared remote protocols and converts codes into byte arrays.
 * GetRaw turns a hex string into bytes. IRRecv_UNKNOW turns an array of captured tick counts into
 * microsecond durations, two bytes per sample. The private MATCH helpers test a measured tick
 * count against a nominal duration in microseconds, within TOLERANCE percent either way.
 */
package com.evsabex.ismartandroid2.controlService;

import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;

public class IRCodeService {

	/** 定义红外类型 **/
	/* protocol types */
	public final int USECPERTICK = 50; // microseconds per clock interrupt tick
	public final int RAWBUF = 500;
	public final int MARK_EXCESS = 100;
	public final int SPACE_EXCESS = 100;
	public final int IRMARK = 0;
	public final int IRSPACE = 1;
	public final int NEC_BITS = 32;
	public final int SONY_BITS = 12;
	public final int SANYO_BITS = 12;
	public final int MITSUBISHI_BITS = 16;
	public final int MIN_RC5_SAMPLES = 11;
	public final int MIN_RC6_SAMPLES = 1;
	public final int PANASONIC_BITS = 48;
	public final int JVC_BITS = 16;
	public final int SHARP_BITS = 15;
	public final int DISH_BITS = 16;

	// NEC protocol timing
	public final int NEC_HDR_MARK = 9000;
	public final int NEC_HDR_SPACE = 4500;
	public final int NEC_BIT_MARK = 560;
	public final int NEC_ONE_SPACE = 1600;
	public final int NEC_ZERO_SPACE = 560;
	public final int NEC_RPT_SPACE = 2250;

	// Sony protocol timing
	public final int SONY_HDR_MARK = 2400;
	public final int SONY_HDR_SPACE = 600;
	public final int SONY_ONE_MARK = 1200;
	public final int SONY_ZERO_MARK = 600;
	public final int SONY_RPT_LENGTH = 45000;
	public final int SONY_DOUBLE_SPACE_USECS = 500;

	// Sanyo protocol timing
	public final int SANYO_HDR_MARK = 3500;
	public final int SANYO_HDR_SPACE = 950;
	public final int SANYO_ONE_MARK = 2400;
	public final int SANYO_ZERO_MARK = 700;
	public final int SANYO_DOUBLE_SPACE_USECS = 800;
	public final int SANYO_RPT_LENGTH = 45000;

	// Mitsubishi protocol timing
	public final int MITSUBISHI_HDR_SPACE = 350;
	public final int MITSUBISHI_ONE_MARK = 1950;
	public final int MITSUBISHI_ZERO_MARK = 750;

	// RC5/RC6 protocol timing
	public final int RC5_T1 = 889;
	public final int RC5_RPT_LENGTH = 46000;
	public final int RC6_HDR_MARK = 2666;
	public final int RC6_HDR_SPACE = 889;
	public final int RC6_T1 = 444;
	public final int RC6_RPT_LENGTH = 46000;

	// Sharp protocol timing
	public final int SHARP_BIT_MARK = 245;
	public final int SHARP_ONE_SPACE = 1805;
	public final int SHARP_ZERO_SPACE = 795;
	public final int SHARP_GAP = 600000;
	public final int SHARP_TOGGLE_MASK = 0x3FF;
	public final int SHARP_RPT_SPACE = 3000;

	// DISH NETWORK protocol timing
	public final int DISH_HDR_MARK = 400;
	public final int DISH_HDR_SPACE = 6100;
	public final int DISH_BIT_MARK = 400;
	public final int DISH_ONE_SPACE = 1700;
	public final int DISH_ZERO_SPACE = 2800;
	public final int DISH_RPT_SPACE = 6200;
	public final int DISH_TOP_BIT = 0x8000;

	// Panasonic protocol timing
	public final int PANASONIC_HDR_MARK = 3502;
	public final int PANASONIC_HDR_SPACE = 1750;
	public final int PANASONIC_BIT_MARK = 502;
	public final int PANASONIC_ONE_SPACE = 1244;
	public final int PANASONIC_ZERO_SPACE = 400;

	// JVC protocol timing
	public final int JVC_HDR_MARK = 8000;
	public final int JVC_HDR_SPACE = 4000;
	public final int JVC_BIT_MARK = 600;
	public final int JVC_ONE_SPACE = 1600;
	public final int JVC_ZERO_SPACE = 550;
	public final int JVC_RPT_LENGTH = 60000;

	// MediaAir protocol timing
	public final int MEDIAAIR_HDR_MARK = 4500;
	public final int MEDIAAIR_HDR_SPACE = 4500;
	public final int MEDIAAIR_BIT_MARK = 560;
	public final int MEDIAAIR_ONE_SPACE = 1680;
	public final int MEDIAAIR_ZERO_SPACE = 560;
	public final int MEDIAAIR_RPT_MARK = 560;
	public final int MEDIAAIR_RPT_SPACE = 4500;

	public final int TOPBIT = 0x80000000;
	public final int TOLERANCE = 25; // percent tolerance in measurements
	public final int ERR = 0;
	public final int REPEAT = -1;

	/* lower/upper tolerance factors for matching measured ticks */
	private double LTOL() {
		// The 100. literal keeps the division in floating point, so a tolerance of 25 gives 0.75
		// here and 1.25 in UTOL rather than an integer 0.
		return (1.0 - TOLERANCE / 100.);
	}

	private double UTOL() {
		return (1.0 + TOLERANCE / 100.);
	}

	private double TICKS_LOW(int us) {
		return ((us) * LTOL() / USECPERTICK);
	}

	private double TICKS_HIGH(int us) {
		// Adds one tick above the scaled bound: for 560 us, TICKS_LOW gives 8.4 and this gives 15.
		return ((us) * UTOL() / USECPERTICK + 1);
	}

	/**
	 * A measured tick count matches when it lies in the inclusive range from TICKS_LOW to
	 * TICKS_HIGH of the desired microseconds, so for 560 us the counts 9 through 15 match.
	 */
	private boolean MATCH(int measured, int desired) {
		boolean low;
		if (measured >= TICKS_LOW(desired))
			low = true;
		else
			low = false;
		boolean high;
		if (measured <= TICKS_HIGH(desired))
			high = true;
		else
			high = false;
		return low && high;
	}

	private boolean MATCH_MARK(int measured_ticks, int desired_us) {
		// MARK_EXCESS is added to the desired duration before matching: 560 us becomes 660, so 10
		// through 17 ticks match.
		return MATCH(measured_ticks, desired_us + MARK_EXCESS);
	}

	private boolean MATCH_SPACE(int measured_ticks, int desired_us) {
		// MARK_EXCESS is subtracted from the desired duration: 560 us becomes 460, so 7 through 12
		// ticks match.
		return MATCH(measured_ticks, desired_us - MARK_EXCESS);
	}

	private void log(String msg) {
		GLog.d("IRCodeService", msg);
	}

	public byte[] GetRaw(String rawdata) {
		GLog.d("IRDevice", "SentIRData === " + rawdata);
		byte[] cmd = ConvertUtils.hexStringToBytes(rawdata);
		return cmd;
	}

	public byte[] IRRecv_UNKNOW(int[] rawdata) {
		// Element 0 is skipped, so n samples give 2*(n-1) bytes. The array needs at least one
		// element, because an empty one makes the size negative and the allocation throws.
		int codeLen = (rawdata.length - 1);
		byte[] cmd = new byte[codeLen * 2];
		byte[] rawcodebyte;
		for (int i = 1; i <= (codeLen); i++) {
			// Each tick count is scaled by USECPERTICK. Even indices then have MARK_EXCESS
			// subtracted and odd indices have it added. For example, 180 ticks at index 1 gives
			// 9100 us and 90 ticks at index 2 gives 4400 us.
			if (i % 2 == 0) {
				int rawint = ((int) rawdata[i]) * USECPERTICK - MARK_EXCESS;
				rawcodebyte = ConvertUtils.intToBytes2(rawint);
				// Sample i lands at offset 2*(i-1), so index 1 fills bytes 0 and 1 and index 2
				// fills bytes 2 and 3.
				int cmdi = (i - 1) * 2;
				cmd[cmdi] = rawcodebyte[3];
				cmd[cmdi + 1] = rawcodebyte[2];
			} else {
				int rawint = ((int) rawdata[i]) * USECPERTICK + MARK_EXCESS;
				rawcodebyte = ConvertUtils.intToBytes2(rawint);
				int cmdi = (i - 1) * 2;
				cmd[cmdi] = rawcodebyte[3];
				cmd[cmdi + 1] = rawcodebyte[2];
			}
		}
		log("Get UNKNOW.");
		return cmd;
	}

}
