package vn.fentalix.game.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationUtils {

	// the view shrinks and fades a little, then comes back
	public static void vAnimationClick(View view) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0.6f));
		// half a sine wave: there and back in one run
		set.setInterpolator(new CycleInterpolator(0.5f));
		set.setDuration(200);
		view.startAnimation(set);
	}
}
