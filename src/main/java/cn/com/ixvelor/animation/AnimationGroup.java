/*
 * Loads the top-to-bottom and bottom-to-top animations from resources using the stored context,
 * each time a getter is called.
 */
package cn.com.ixvelor.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.ixvelor.ssp.luan.R;

public class AnimationGroup {
	
	private Animation t2bAnimation,b2tAnimation;
	private Context mContext;
	
	
	public AnimationGroup(Context context) {
		mContext = context;
	}
	
	public Animation getT2bAnimation() {
		// Each call stores and returns a newly loaded Animation, replacing the one kept from the
		// previous call.
		t2bAnimation = AnimationUtils.loadAnimation(mContext, R.anim.top_to_bottom);
		return t2bAnimation;
	}
	
	public Animation getB2tAnimation() {
		b2tAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
		return b2tAnimation;
	}
	

}
