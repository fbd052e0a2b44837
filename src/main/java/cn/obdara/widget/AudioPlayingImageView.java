/*
 * Builds one looping three-frame AnimationDrawable per view in init and installs it as the image.
 * show and hide then only toggle visibility and start or stop that same drawable.
 */
package cn.obdara.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.obdara.R;

/**
 * Image view that loops the "playing" frames while a voice message plays.
 */
public class AudioPlayingImageView extends ImageView {
	/**
	 * Milliseconds per frame, so one loop of the three frames lasts 900 ms.
	 */
	private static final int FRAME_DURATION = 300;
	private AnimationDrawable anim;

	public AudioPlayingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AudioPlayingImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		anim = new AnimationDrawable();
		anim.addFrame(getResources().getDrawable(R.drawable.icon_playing_1), FRAME_DURATION);
		anim.addFrame(getResources().getDrawable(R.drawable.icon_playing_2), FRAME_DURATION);
		anim.addFrame(getResources().getDrawable(R.drawable.icon_playing_3), FRAME_DURATION);
		// Not one-shot, so after the last frame the animation returns to the first until stop is
		// called.
		anim.setOneShot(false);
		setImageDrawable(anim);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		anim.start();
	}

	public void hide() {
		// Stopping keeps the frames from running on a hidden view.
		anim.stop();
		setVisibility(View.GONE);
	}
}
