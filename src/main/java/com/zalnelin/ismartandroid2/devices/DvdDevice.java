/*
 * Turns DVD remote button tags into key positions for IrBaseDevice. A tag's position is its index
 * in keyValuePosition, so the array order, not the tag value, decides which key is used.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class DvdDevice extends IrBaseDevice {

    public static class DVDButtonTag {
        public static final int DIRECTION_LEFT = 103;
        public static final int DIRECTION_UP = 102;
        public static final int DIRECTION_DOWN = 115;
        public static final int DIRECTION_RIGHT = 105;
        public static final int MODE=112;
        public static final int PALY=104;
        public static final int STOP=106;
        public static final int PER=109;
        public static final int NEXT=110;
        public static final int RETURN=114;
        public static final int POWER_OFF = 100;
        public static final int MUTE = 101;
        public static final int MENU=111;
        public static final int TITLE=119;
        public static final int OK=116;
        public static final int CLOSE_OPEN_DVD_BOX=120;
        public static final int FAST_FORWARD=117;
        public static final int FAST_REVIEW=118;
        public static final int PAUSE=121;
    }

    /**
     * Index order is the key layout: for example MENU (111) is at index 17 and RETURN (114) at
     * index 18. Reordering entries changes which key every tag selects.
     */
    public int[] keyValuePosition = new int[]{DVDButtonTag.DIRECTION_LEFT, DVDButtonTag.DIRECTION_UP,
            DVDButtonTag.OK, DVDButtonTag.DIRECTION_DOWN, DVDButtonTag.DIRECTION_RIGHT,
            DVDButtonTag.POWER_OFF, DVDButtonTag.MUTE, DVDButtonTag.FAST_REVIEW,
            DVDButtonTag.PALY, DVDButtonTag.FAST_FORWARD, DVDButtonTag.PER,
            DVDButtonTag.STOP, DVDButtonTag.NEXT, DVDButtonTag.MODE,
            DVDButtonTag.PAUSE, DVDButtonTag.TITLE, DVDButtonTag.CLOSE_OPEN_DVD_BOX,
            DVDButtonTag.MENU, DVDButtonTag.RETURN
    };

    public DvdDevice(Context context, DeviceModel iremoteBoxModel, DeviceModel deviceModel) {
        super(context, iremoteBoxModel, deviceModel);
    }

    @Override
    protected int getKeyPosition(String btnTag) {
        // A tag that fails to parse falls back to POWER_OFF (100), which gives position 5.
        int tag = DVDButtonTag.POWER_OFF;
        try {
            tag = Integer.valueOf(btnTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parsed tag that is not in the table keeps position 0, the same key as DIRECTION_LEFT
        // (103).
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
