/*
 * Runs an animation on a view and calls the callback's complete() when it ends; the listener set
 * here replaces any earlier listener on that Animation.
 */
package com.telmedor.tdtjs.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * 视图动画控制：在视图上播放动画，结束时回调
 */
public class ViewAnimCtrl {

	public void start(Animation an, View v, final CallBack callBack) {
		an.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				callBack.complete();
			}
		});
		v.startAnimation(an);
	}
}
