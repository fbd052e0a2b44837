/*
 * Shows and hides an image view that can spin, using a rotate animation loaded once from resources
 * at construction. showStartAnim makes it visible and starts the spin, and hideFinishAnim hides it
 * and clears the animation, while show and hide only change visibility.
 */
package cn.obdara.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.obdara.R;

public class RotatableImageView extends ImageView {
	private RotateAnimation anim;

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotatableImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		anim = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotatable_imageview_anim);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void showStartAnim() {
		setVisibility(View.VISIBLE);
		startAnimation(anim);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideFinishAnim() {
		setVisibility(View.GONE);
		clearAnimation();
	}
}
