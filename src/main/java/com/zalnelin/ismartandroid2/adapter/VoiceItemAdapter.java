/*
 * One row of the voice dialogue: its text, the side it shows on, and whether it succeeded, which
 * getBgId turns into one of two bubble backgrounds. A view can be attached to the row for later
 * lookup.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.view.View;

import com.zalnelin.ismartandroid2.R;

public class VoiceItemAdapter {
    private String content;
    private boolean isLeft;
    private View convertView;
    private boolean isOk;
    private int bgIdOk = R.drawable.zq_sound_input_box_b;
    private int bgIdFail = R.drawable.zq_sound_input_box_c;

    public VoiceItemAdapter(String content, boolean isLeft, boolean isOk) {
        this.content = content;
        this.isLeft = isLeft;
        this.isOk = isOk;
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public String getContent() {
        return content;
    }

    public boolean getIsLeft() {
        return isLeft;
    }

    /**
     * Returns the success background when isOk was set at construction, and the failure background
     * otherwise.
     */
    public int getBgId() {
        return isOk ? bgIdOk : bgIdFail;
    }
}
