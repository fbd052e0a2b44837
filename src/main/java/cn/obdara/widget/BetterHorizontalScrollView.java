/*
 * Tracks each touch from down to up in three fields. When the finger never left the touch slop, it
 * calls performClick on the up, and it passes every event on to the normal scrolling code.
 */
package cn.obdara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports a tap (a touch that did not scroll) as a click on itself.
 * Children with their own click listeners still get their taps.
 */
public class BetterHorizontalScrollView extends HorizontalScrollView {
	/**
	 * The system touch slop in pixels for this context's display: how far a finger may drift and
	 * still count as a tap.
	 */
	private final int touchSlop;
	private float downX, downY;
	private boolean moved;

	public BetterHorizontalScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BetterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				moved = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// Either axis counts. With a slop of 8 px, a 10 px vertical drift marks the touch
				// as moved even though this view scrolls only sideways. Once set, moved stays true
				// until the next down.
				if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
					moved = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (!moved) {
					performClick();
				}
				break;
		}
		// Always passed on, so scrolling and flinging work as usual and the result is whatever the
		// scroll view returns.
		return super.onTouchEvent(ev);
	}
}
