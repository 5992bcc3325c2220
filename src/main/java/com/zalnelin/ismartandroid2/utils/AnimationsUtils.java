/*
 * Starts and stops a linear loading-spinner animation on an ImageView.
 */
package com.zalnelin.ismartandroid2.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalnelin.ismartandroid2.R;

public class AnimationsUtils {
	
	public static void loadingAnimation(ImageView v){
		// Replaces the view's image with the loading drawable before attaching the R.anim.loading
		// animation.
		v.setImageResource(R.drawable.loading);
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),R.anim.loading);
		// A linear interpolator keeps the spin at a constant speed instead of easing in and out.
		LinearInterpolator li = new LinearInterpolator();
		animation.setInterpolator(li);
		v.setAnimation(animation);
	}

	public static void cancelLoadingAnimation(ImageView v){
		v.clearAnimation();
	}
}
