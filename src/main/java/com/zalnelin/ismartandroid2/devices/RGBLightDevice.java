/*
 * Controls an RGB/white network light. It keeps a local RgbLightStatus cache, filled from device
 * replies through newRgbLightStatus and updated after each brightness command. Brightness is
 * converted in both directions between a seek-bar value and 0..512 channel levels using an offset
 * of 11. Commands are wrapped in Packet objects and sent through netService.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;
import android.widget.SeekBar;

import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Random;

public class RGBLightDevice extends DeviceBase {
	private static final String TAG = "RGBLightDevice";
	private boolean isON = false;
	public RGBLightDevice(iSmartApplication app, byte seqH,
			DeviceModel deviceModel, Context context) {
		super(app, seqH,deviceModel);
		this.deviceType = DeviceDefines.DEVICE_RGBLIGHT;
	}

	/**
	 * Last seek-bar value, used as the brightness when changeLightNum is called while the light is
	 * off.
	 */
	private int seekBarProTmp = 0;

	public void setSeekbarProTmp(int seekBarProTmp) {
		this.seekBarProTmp = seekBarProTmp;
	}

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public boolean isON() {
		return isON;
	}
	public void setON() {
		setON(true);
	}

	public void setOFF() {
		setON(false);
	}

	public void toggleON() {
		if (isON) {
			setOFF();
		} else {
			setON();
		}
	}
	/**
	 * Full-scale level per channel. These are mutable statics shared by every instance.
	 */
	public static int whitefixfull = 512;
	public static int redfixfull = 512;
	public static int greenfixfull = 512;
	public static int bluefixfull = 512;
	
	public static int lightMin = 60;
	/**
	 * Returns 0 when there is no status or the light is off. White takes priority over the RGB
	 * maximum. For example white=256 gives 0.5*100-11 = 39, clamped to 0..seekBar.getMax().
	 */
	public int getSeekBarProgress(SeekBar seekBar) {
		int seekBarProTmp = 0;
		if (status != null && isON) {
			if (status.white > 0) {
				float perc = (float) status.white / whitefixfull;
				seekBarProTmp = Math.round(perc * 100 - 11);
				if (seekBarProTmp > seekBar.getMax()) {
					seekBarProTmp = seekBar.getMax();
				}
				if (seekBarProTmp < 0)
					seekBarProTmp = 0;
			} else {
				float perc = (float) status.maxNum / redfixfull;
				seekBarProTmp = Math.round(perc * 100 - 11);
				if (seekBarProTmp > seekBar.getMax()) {
					seekBarProTmp = seekBar.getMax();
				}
				if (seekBarProTmp < 0)
					seekBarProTmp = 0;
			}
		}
		return seekBarProTmp;
	}

// 随机生成一种颜色
	public int[] ShakeChangeLightColor(int processnum) {
		int[] colorvalue = new int[3];
		Random filter = new Random();
		int onetype = filter.nextInt(3);
		colorvalue[0] = filter.nextInt(256);
		colorvalue[1] = filter.nextInt(256);
		colorvalue[2] = filter.nextInt(256);
		colorvalue[onetype] = 255;
		int othertype = filter.nextInt(2);
		
		if(othertype == 0){
			for(int i=0;i<colorvalue.length;i++){
				if(onetype!=i){
					colorvalue[i] = filter.nextInt(40);
					break;
				}
			}
		}else{
			for(int j=colorvalue.length-1;j>=0;j--){
				if(onetype!=j){
					colorvalue[j] = filter.nextInt(40);
					break;
				}
			}
		}
		
		return colorvalue;
	}

	/**
	 * Inverse of the progress mapping: progress 45 gives (45+11)/100 = 0.56.
	 */
	public void changeLightNum(int processnum, boolean isClear) {
		int prevnum = 0;
		if (isON) {
			prevnum = processnum;
		} else {
			prevnum = seekBarProTmp > 0 ? seekBarProTmp : 45;
		}
		float perc = (float) (prevnum + 11) / 100;
		SetLightNum(perc, isClear);
	}

	/**
	 * White mode sends bytes 6..7 only. For perc 0.56 that is round(512*0.56) = 287, clamped to
	 * 1..512.
	 */
	public void SetLightNum(float perc, boolean isClear) {
		try {
			if (status != null) {
				if (status.white > 0) {
					int whitenum = Math.round(whitefixfull * perc);
					if (whitenum > whitefixfull) {
						whitenum = whitefixfull;
					}
					if (whitenum <= 0) {
						whitenum = 1;
					}
					byte[] light = new byte[8];
					light[6] = (byte) ((whitenum) >> 8);
					light[7] = (byte) (whitenum);
					sendCmd(true, deviceModel, (byte) 3, light);
					setStatusColor(0, 0, 0, whitenum);
				} else {
					int prevrednum = status.red;
					int prevgreennum = status.green;
					int prevbluenum = status.blue;

					// Each channel keeps its ratio to the strongest channel. With red 255, green
					// 128, blue 0 and perc 0.56, the levels are 287, 144 and 0. If all three are
					// 0, the ratios are NaN and Math.round gives 0.
					int prevnummax = prevrednum;

					if (prevnummax <= prevgreennum) {
						prevnummax = prevgreennum;
					}
					if (prevnummax <= prevbluenum) {
						prevnummax = prevbluenum;
					}

					float redperc = (float) prevrednum / (float) prevnummax;
					float greenperc = (float) prevgreennum / (float) prevnummax;
					float blueperc = (float) prevbluenum / (float) prevnummax;

					int rednum = Math.round(redfixfull * perc);
					rednum = Math.round(rednum * redperc);
					if (rednum < 0) {
						rednum = 0;
					}
					if (rednum > redfixfull) {
						rednum = redfixfull;
					}

					int greennum = Math.round(greenfixfull * perc);
					greennum = Math.round(greennum * greenperc);
					if (greennum < 0) {
						greennum = 0;
					}
					if (greennum > greenfixfull) {
						greennum = greenfixfull;
					}

					int bluenum = Math.round(bluefixfull * perc);
					bluenum = Math.round(bluenum * blueperc);
					if (bluenum < 0) {
						bluenum = 0;
					}
					if (bluenum > bluefixfull) {
						bluenum = bluefixfull;
					}
					// Function 3 payload: red, green and blue as 16-bit big-endian in bytes 0..5,
					// while the white bytes 6..7 stay 0.
					byte[] light = new byte[8];
					light[0] = (byte) ((rednum) >> 8);
					light[1] = (byte) (rednum);
					light[2] = (byte) ((greennum) >> 8);
					light[3] = (byte) (greennum);
					light[4] = (byte) ((bluenum) >> 8);
					light[5] = (byte) (bluenum);
					sendCmd(true, deviceModel, (byte) 3, light);
					// Updates the cache so the next getSeekBarProgress reflects the level just
					// sent.
					setStatusColor(rednum, greennum, bluenum, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * isON changes before sending, and the command does not clear queued packets of the same type.
	 */
	private void setON(boolean on) {
		isON = on;
		byte func = on ? (byte)0x01 : (byte)0x02;
		sendCmd(false, deviceModel, func, null);
	}
	public void setStatusColor(int red, int green, int blue, int white) {
		if (status != null) {
			status.red = red;
			status.green = green;
			status.blue = blue;
			status.white = white;
			status.maxNum = Math.max(red, Math.max(green, blue));
		}
	}

	public class RgbLightStatus {
		public boolean ison;
		public boolean freedommode;
		public int red = 0;
		public int green = 0;
		public int blue = 0;
		public int white = 0;
		public int maxNum = 0;

		/**
		 * Parsing errors are only printed, so a short array leaves some fields at their previous
		 * or default values.
		 */
		public RgbLightStatus(byte[] data,boolean isSuccess) {
			try {
				parseData(data,isSuccess);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void parseData(byte[] data,boolean isSuccess) {	
			if(!isSuccess){
				ison = false;
				freedommode = false;
				maxNum =  0;
				white = 0;
				blue = 0;
				green = 0;
				red =0;
			}else{
				// A byte greater than 1 means off/false. Negative (signed) bytes therefore count
				// as on.
				if(data[0] > 1){
					ison = false;
				}else{
					ison = true;
				}
				if(data[1] > 1){
					freedommode = false;
				}else{
					freedommode = true;
				}
				// Colours are updated only when the light is on. The strongest of red, green and
				// blue is rescaled to 255: red 512 and green 256 become 255 and 127. White is not
				// rescaled.
				if(ison){
					maxNum = resultMaxNum(data);
					if(maxNum!=0){
						
						red = (int)(red * 255.0/maxNum);
						green = (int)(green * 255.0/maxNum);
						blue = (int)(blue * 255.0/maxNum);
						
					}
				}
			}
			
			
		}

		/**
		 * Reads four 16-bit big-endian levels from bytes 2..9 and returns the largest of red,
		 * green and blue; white is excluded.
		 */
		private int resultMaxNum(byte[] data) {
			red = (data[2]&0xff)*256 + (data[3]&0xff);
			green = (data[4]&0xff)*256 + (data[5]&0xff);
			blue = (data[6]&0xff)*256 + (data[7]&0xff);
			white = (data[8]&0xff)*256 + (data[9]&0xff);
			int temp = 0;
			if (red > green) {
				temp = red;
			} else {
				temp = green;
			}
			GLog.d("xgw", "red:" + red + ",green:" + green + ",blue:" + blue + ",white:" + white + ",byte:" + data[9]);
			
			if (temp <= blue) {
				temp = blue;
			}
			return temp;
		}
	}

	public RgbLightStatus status;

	/**
	 * Reuses the existing status object, so references to status held elsewhere see the update.
	 * isON is then synced from the parsed reply.
	 */
	public void newRgbLightStatus(byte[] data, boolean isSuccess) {
		if(status == null){
			status = new RgbLightStatus(data, isSuccess);
		}else{
			status.parseData(data, isSuccess);
		}
		isON = status.ison;
	}

	/**
	 * synchronized so the sequence number and packet setup of concurrent calls do not interleave.
	 * Every packet is marked for resend, and the sequence number comes from netService using seqH.
	 */
	private synchronized void sendCmd(boolean isClearSameTypePkt,
									  DeviceModel deviceModel, byte func, byte[] data) {

			byte ver = (byte) deviceModel.getDeviceversion();
			byte type = DeviceDefines.DEVICE_RGBLIGHT;
			String mac = deviceModel.getRcdeviceaddr();

			Packet pkt = new Packet(type, ver, func,
					netService.getSeq(seqH),
					ConvertUtils.boxAddrStringToByteArray(mac), data, null);

			GLog.d(TAG, "adding rgblight packet...");
			pkt.setIsClearSameTypePacket(isClearSameTypePkt);
			pkt.setIsResend(true);
			netService.sendPkt(pkt, deviceModel.getModelMap());
			GLog.d("tag","seq---->"+pkt.getSeq());
			GLog.d("sxx","----------= =-----------"+deviceModel.getRoom()+deviceModel.getName()+"\u7f03\u621d\u53e7:"+mac);
	}

}
