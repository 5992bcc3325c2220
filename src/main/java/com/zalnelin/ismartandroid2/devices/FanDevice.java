/*
 * Turns fan remote button tags into key positions for IrBaseDevice. The position is the tag's
 * index in keyValuePosition.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class FanDevice extends IrBaseDevice {
    public class FunButtonTag {
        public static final int POWER_ON = 100;
        public static final int SHACK = 101;
        public static final int LOW_SPEED = 102;
        public static final int MID_SPEED = 103;
        public static final int HIGH_SPEED = 104;
        public static final int WIND_SPEED = 105;
        public static final int COOL = 106;
        public static final int ANION = 107;
        public static final int SLEEP = 108;
        public static final int LIGHT = 109;
        public static final int TIMING = 110;
        public static final int WIND_COUNT = 111;
        public static final int WIND_MODE = 112;
    }

    /**
     * Raw tags 201 to 209 have no named constant and sit at positions 7 to 15. For example,
     * LOW_SPEED (102) is at index 19 and HIGH_SPEED (104) at 21.
     */
    public int[] keyValuePosition = new int[]{FunButtonTag.POWER_ON, FunButtonTag.WIND_SPEED, FunButtonTag.SHACK,
            FunButtonTag.WIND_MODE, FunButtonTag.TIMING, FunButtonTag.LIGHT, FunButtonTag.ANION,
            201, 202, 203,
            204, 205, 206,
            207, 208, 209,
            FunButtonTag.SLEEP, FunButtonTag.COOL, FunButtonTag.WIND_COUNT, FunButtonTag.LOW_SPEED,
            FunButtonTag.MID_SPEED, FunButtonTag.HIGH_SPEED};

    public FanDevice(Context context, DeviceModel iremoteBoxModel, DeviceModel deviceModel) {
        super(context, iremoteBoxModel, deviceModel);
    }

    @Override
    protected int getKeyPosition(String btnTag) {
        // An unparsable tag becomes POWER_ON (100), position 0. Any tag missing from the table
        // also returns 0, so both cases select the power key.
        int tag = FunButtonTag.POWER_ON;
        try {
            tag = Integer.valueOf(btnTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int position = 0;
        for (int i = 0; i < keyValuePosition.length; i++) {
            if (tag == keyValuePosition[i]) {
                position = i;
                break;
            }
        }
        return position;
    }

}
