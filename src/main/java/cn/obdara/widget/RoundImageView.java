/*
 * Draws the image normally into an offscreen layer, erases everything outside a circle or rounded
 * square with a DST_OUT paint, and composites the layer back. corner picks the shape and is the
 * only state that changes the drawing.
 */
package cn.obdara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle, or as a rounded square after setCorner(n).
 */
public class RoundImageView extends ImageView {
	/** Corner radius in dp; 0 draws a circle. */
	private int corner;
	/**
	 * Reused and rebuilt on every draw, so size changes need no extra handling.
	 */
	private final Path mask = new Path();
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// DST_OUT clears destination pixels wherever the mask paints and leaves the rest
		// untouched.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/** Rounds the corners by n dp instead of drawing a circle. */
	public void setCorner(int n) {
		corner = n;
		invalidate();
	}

	/** Sets the view's width and height to px pixels. */
	public void setImageSize(int px) {
		// getLayoutParams is null until the view has been given layout params, so call this only
		// after that.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = px;
		lp.height = px;
		setLayoutParams(lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Without the layer, DST_OUT would also clear pixels already drawn behind this view by its
		// parents, not just the image.
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// Clears everything outside the circle or the rounded square.
		mask.reset();
		if (corner > 0) {
			// Converts dp to pixels, so 8 dp at density 2 gives a 16 px radius.
			float r = corner * getResources().getDisplayMetrics().density;
			mask.addRoundRect(0, 0, w, h, r, r, Path.Direction.CW);
		} else {
			// The diameter is the shorter side, so 200x100 gives a circle of radius 50 centred at
			// (100, 50).
			mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		// The inverse fill paints outside the path, so the mask erases the corners and keeps the
		// shape.
		mask.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mask, maskPaint);
		canvas.restoreToCount(saved);
	}
}
