/*
 * Hosts CameraFullScreenFragment in a full-screen window without a title bar.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.fragment.CameraFullScreenFragment;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CameraFullScreenActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLog.i("", "CameraFullScreenActivity onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws
        // AndroidRuntimeException if they are requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_container);
        GLog.i("", "CameraFullScreenActivity onCreate end");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CameraFullScreenFragment cameraFullScreenFragment = new CameraFullScreenFragment();
        // After recreation the fragment manager restores the earlier fragment itself, so a new one
        // is added only on first creation, which avoids stacking duplicates.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.full_screen_container,cameraFullScreenFragment);
            fragmentTransaction.commit();
        }
    }

}
