/*
 * Turns IPTV remote button tags into key positions for IrBaseDevice. Two tags that have no entry
 * of their own are rewritten to share another key before the index lookup in keyValuePosition.
 */
package com.zalnelin.ismartandroid2.devices;

import android.content.Context;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class IPTVDevice extends IrBaseDevice {

    public class IPTVButtonTagTag {
        public static final int POWER_ON = 100;
        public static final int HOMEPAGE = 101;
        public static final int DIRECTION_UP = 102;
        public static final int DIRECTION_DOWN = 106;
        public static final int DIRECTION_LEFT = 103;
        public static final int DIRECTION_RIGHT = 105;
        public static final int SOUND_ADD = 108;
        public static final int SOUND_MINUS = 107;
        public static final int CHANNEL_ADD = 110;
        public static final int CHANNEL_MINUS = 109;

        public static final int RETURN=112;
        public static final int PAUSE=111;
        //播放（或暂停）
        public static final int PLAY=113;
        //静音
        public static final int MUTE=114;

        public static final int OK = 104;

        /**
         * Not in keyValuePosition, so it resolves to position 0, the POWER_ON key.
         */
        public static final int KEEP_TAG = 999;
    }

    /**
     * Positions run POWER_ON 0, MUTE 1, SOUND_ADD 2, SOUND_MINUS 3, CHANNEL_ADD 4, CHANNEL_MINUS
     * 5, arrows and OK 6 to 10, PAUSE 11. Raw tags 201 to 209 take positions 12 to 20, 200 is at
     * 21 and RETURN at 22.
     */
    public int[] keyValuePosition = new int[]{
            IPTVButtonTagTag.POWER_ON, IPTVButtonTagTag.MUTE, IPTVButtonTagTag.SOUND_ADD,
            IPTVButtonTagTag.SOUND_MINUS,IPTVButtonTagTag.CHANNEL_ADD, IPTVButtonTagTag.CHANNEL_MINUS,
            IPTVButtonTagTag.DIRECTION_UP,IPTVButtonTagTag.DIRECTION_LEFT,IPTVButtonTagTag.OK,
            IPTVButtonTagTag.DIRECTION_RIGHT, IPTVButtonTagTag.DIRECTION_DOWN,IPTVButtonTagTag.PAUSE,
            201, 202, 203,
            204, 205,
            206, 207,
            208, 209, 200,
            IPTVButtonTagTag.RETURN,
    };

    public IPTVDevice(Context context, DeviceModel iremoteBoxModel, DeviceModel deviceModel) {
        super(context, iremoteBoxModel, deviceModel);
    }

    @Override
    protected int getKeyPosition(String btnTag) {
        int tag = IPTVButtonTagTag.POWER_ON;
        try {
            tag = Integer.valueOf(btnTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HOMEPAGE (101) has no entry, so it uses CHANNEL_ADD's position 4.
        if(tag==IPTVButtonTagTag.HOMEPAGE){
            tag=IPTVButtonTagTag.CHANNEL_ADD;
        }
        // PLAY (113) and PAUSE (111) share one key, position 11.
        if(tag==IPTVButtonTagTag.PLAY){
            tag=IPTVButtonTagTag.PAUSE;
        }

        // Any tag not found, including an unparsable one that fell back to POWER_ON, returns 0.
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
