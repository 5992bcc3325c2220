/*
 * Holds infrared protocol timing constants, pulse-matching helpers and converters that produce
 * byte commands. Pulse lengths arrive as 50-microsecond ticks. The MATCH helpers accept a tick
 * count within ±25% of an expected duration, judging marks as 100 us longer and spaces as 100 us
 * shorter. IRRecv_UNKNOW skips the first array entry and writes every later entry as a two-byte
 * microsecond value, adjusted by ±100 us depending on its position. GetRaw just decodes a hex
 * string.
 */
package com.zalnelin.ismartandroid2.controlService;

import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

public class IRCodeService {
	public final int USECPERTICK = 50; // microseconds per clock interrupt tick
	public final int RAWBUF = 500; // Length of raw duration buffer
	public final int MARK_EXCESS = 100; // Adjust for <marks> and spaces duration in
									// microseconds
	public final int SPACE_EXCESS = 100;
	public final int IRMARK = 0;// 所在list的position，编码或解码的对象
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
	public final int NEC_HDR_MARK = 9000;
	public final int NEC_HDR_SPACE = 4500;
	public final int NEC_BIT_MARK = 560;
	public final int NEC_ONE_SPACE = 1600;
	public final int NEC_ZERO_SPACE = 560;
	public final int NEC_RPT_SPACE = 2250;
	public final int SONY_HDR_MARK = 2400;
	public final int SONY_HDR_SPACE = 600;
	public final int SONY_ONE_MARK = 1200;
	public final int SONY_ZERO_MARK = 600;
	public final int SONY_RPT_LENGTH = 45000;
	public final int SONY_DOUBLE_SPACE_USECS = 500;
	public final int SANYO_HDR_MARK = 3500;
	public final int SANYO_HDR_SPACE = 950;
	public final int SANYO_ONE_MARK = 2400;
	public final int SANYO_ZERO_MARK = 700;
	public final int SANYO_DOUBLE_SPACE_USECS = 800;
	public final int SANYO_RPT_LENGTH = 45000;
	public final int MITSUBISHI_HDR_SPACE = 350;
	public final int MITSUBISHI_ONE_MARK = 1950;
	public final int MITSUBISHI_ZERO_MARK = 750;
	public final int RC5_T1 = 889;
	public final int RC5_RPT_LENGTH = 46000;
	public final int RC6_HDR_MARK = 2666;
	public final int RC6_HDR_SPACE = 889;
	public final int RC6_T1 = 444;
	public final int RC6_RPT_LENGTH = 46000;
	public final int SHARP_BIT_MARK = 245;
	public final int SHARP_ONE_SPACE = 1805;
	public final int SHARP_ZERO_SPACE = 795;
	public final int SHARP_GAP = 600000;
	public final int SHARP_TOGGLE_MASK = 0x3FF;
	public final int SHARP_RPT_SPACE = 3000;
	public final int DISH_HDR_MARK = 400;
	public final int DISH_HDR_SPACE = 6100;
	public final int DISH_BIT_MARK = 400;
	public final int DISH_ONE_SPACE = 1700;
	public final int DISH_ZERO_SPACE = 2800;
	public final int DISH_RPT_SPACE = 6200;
	public final int DISH_TOP_BIT = 0x8000;
	public final int PANASONIC_HDR_MARK = 3502;
	public final int PANASONIC_HDR_SPACE = 1750;
	public final int PANASONIC_BIT_MARK = 502;
	public final int PANASONIC_ONE_SPACE = 1244;
	public final int PANASONIC_ZERO_SPACE = 400;
	public final int JVC_HDR_MARK = 8000;
	public final int JVC_HDR_SPACE = 4000;
	public final int JVC_BIT_MARK = 600;
	public final int JVC_ONE_SPACE = 1600;
	public final int JVC_ZERO_SPACE = 550;
	public final int JVC_RPT_LENGTH = 60000;
	public final int MEDIAAIR_HDR_MARK = 4500;
	public final int MEDIAAIR_HDR_SPACE = 4500;
	public final int MEDIAAIR_BIT_MARK = 560;
	public final int MEDIAAIR_ONE_SPACE = 1680;
	public final int MEDIAAIR_ZERO_SPACE = 560;
	public final int MEDIAAIR_RPT_MARK = 560;
	public final int MEDIAAIR_RPT_SPACE = 4500;
	public final int TOPBIT = 0x80000000;
	public final int TOLERANCE = 25; // percentage tolerance in durations
	public final int ERR = 0;
	public final int REPEAT = -1;

	/**
	 * Lower tolerance factor: with TOLERANCE 25 this is 0.75.
	 */
	private double LTOL() {
		return ((100 - TOLERANCE) / 100.0);
	}

	/**
	 * Upper tolerance factor: with TOLERANCE 25 this is 1.25.
	 */
	private double UTOL() {
		return ((100 + TOLERANCE) / 100.0);
	}

	/**
	 * Fewest ticks accepted for a duration, e.g. 560 us gives 560*0.75/50 = 8.4 ticks.
	 */
	private double TICKS_LOW(int us) {
		return ((us * LTOL() / USECPERTICK));
	}

	/**
	 * Most ticks accepted, plus one tick of slack, e.g. 560 us gives 560*1.25/50+1 = 15.0 ticks.
	 */
	private double TICKS_HIGH(int us) {
		return (us * UTOL() / USECPERTICK + 1);
	}

	/**
	 * Inclusive range test, so for 560 us the counts 9 through 15 match.
	 */
	private boolean MATCH(int measured_ticks, int desired_us) {
		boolean l = measured_ticks >= TICKS_LOW(desired_us);
		boolean h = measured_ticks <= TICKS_HIGH(desired_us);
		return l && h;
	}

	/**
	 * Marks are judged against the desired duration plus MARK_EXCESS, so a 560 us mark is tested
	 * as 660 us.
	 */
	private boolean MATCH_MARK(int measured_ticks, int desired_us) {
		return (MATCH(measured_ticks, desired_us + MARK_EXCESS));
	}

	/**
	 * Spaces are judged against the duration minus SPACE_EXCESS; a 1600 us space is tested as 1500
	 * us, accepting 22.5 to 38.5 ticks.
	 */
	private boolean MATCH_SPACE(int measured_ticks, int desired_us) {
		return MATCH(measured_ticks, desired_us - SPACE_EXCESS);
	}

	private void log(String msg) {
		GLog.d("IRCodeService", msg);
	}

	public byte[] GetRaw(String rawdata) {
		GLog.d("IRDevice", "SentIRData === " + rawdata);
		return ConvertUtils.hexStringToBytes(rawdata);
	}

	/**
	 * 
	 * @param rawdata
	 * @return
	 */
	public byte[] IRRecv_UNKNOW(int[] rawdata) {
		// Entry 0 is skipped, so an input of length n gives 2*(n-1) bytes; an empty array makes
		// codeLen -1 and the allocation throws NegativeArraySizeException.
		int codeLen = rawdata.length - 1;// 减去信号头
		byte[] cmd = new byte[codeLen * 2];// 偶数组与奇数组区分存放，所有的偶数奇数数据都是两字节，因此，一组就是4字节
		int rawint;
		byte[] rawcodebyte;
		int cmdi;
		// Entry i is written at offset (i-1)*2, so entry 1 fills bytes 0–1, entry 2 bytes 2–3, and
		// so on.
		for (int i = 1; i <= codeLen; i++) {
			if (i % 2 == 0) {// 偶数组
				// Even entries are scaled from ticks to microseconds and reduced by 100, e.g. 30
				// ticks becomes 1400.
				rawint = rawdata[i] * 50 - 100;
				rawcodebyte = ConvertUtils.intToBytes2(rawint);
				cmdi = (i - 1) * 2;
				cmd[cmdi] = rawcodebyte[3];// 低字节在前
				cmd[cmdi + 1] = rawcodebyte[2];// 高字节在后
			} else {// 奇数组
				// Odd entries are scaled to microseconds and increased by 100, e.g. 12 ticks
				// becomes 700.
				rawint = rawdata[i] * 50 + 100;
				rawcodebyte = ConvertUtils.intToBytes2(rawint);
				cmdi = (i - 1) * 2;
				cmd[cmdi] = rawcodebyte[3];// 低字节在前
				cmd[cmdi + 1] = rawcodebyte[2];// 高字节在后
			}
		}
		log("Get UNKNOW.");
		return cmd;
	}
}
