/*
 * Starts the room-background screen with a target size and room name, taps its second button,
 * plays the image picker by writing a JPEG to the output URI it was given, and returns RESULT_OK.
 * The checks cover the picker intent's crop extras, the file stored under external storage, the
 * "CONFIG" preference naming the background, and the screen's own result.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LivingRoomImageResetActivityTest {

    @Test
    public void pickedAndCroppedPictureBecomesTheRoomBackground() throws Exception {
        // Width 200 and height 100 must come back in the picker intent as aspectX and outputY.
        Intent start = new Intent().putExtra("width", 200).putExtra("height", 100).putExtra("name", "guogee_parlor");
        LivingRoomImageResetActivity screen = Robolectric.buildActivity(LivingRoomImageResetActivity.class, start).setup().get();
        // The button row is the first child of the content view; its child 1 opens the picker.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(200, pick.getIntExtra("aspectX", 0));
        assertEquals(100, pick.getIntExtra("outputY", 0));
        // The picker writes the cropped picture where it was told to.
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The data intent is null, so the screen must take the picture from the output path alone.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "iSmartAndroid/image/guogee_parlor.jpg").exists());
        assertEquals("guogee_parlor", screen.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("guogee_parlor_bg", null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
