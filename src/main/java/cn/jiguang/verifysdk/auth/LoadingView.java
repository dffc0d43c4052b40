/*
 * Shows a loading indicator. startLoading makes the view visible and runs the animation from the
 * resource umcsdk_anim_loading. stopLoading hides the view and clears that animation.
 */
package cn.jiguang.verifysdk.auth;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jiguang.verifysdk.util.AppSignature;

class LoadingView extends ImageView {
	private Animation animation = null;
	
	public LoadingView(Context context) {
		super(context);
		initAnimation(context);
	}
	
	public void startLoading() {
		setVisibility(VISIBLE);
		startAnimation(animation);
	}
	
	protected void initAnimation(Context context) {
		int id = AppSignature.getAnimationId(context, "umcsdk_anim_loading");
		animation = AnimationUtils.loadAnimation(context, id);
		LinearInterpolator lin = new LinearInterpolator();
		// Replaces whatever interpolator the resource set, so the animation advances at a constant
		// speed.
		animation.setInterpolator(lin);
	}
	
	public void stopLoading() {
		setVisibility(GONE);
		clearAnimation();
	}
}
