/*
 * Clips the image drawing to a rounded rectangle the size of the view, rebuilding the path on
 * every draw so it follows size changes.
 */
package vn.fentalix.game.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rounded rectangle (used for the language flags).
 */
public class RoundedImageView extends ImageView {
	/**
	 * The path and rectangle are reused across draws, so onDraw allocates nothing.
	 */
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// corners of 8dp, never more than half the shorter side
		float radius = Math.min(8 * getResources().getDisplayMetrics().density,
				Math.min(getWidth(), getHeight()) / 2f);
		// At density 2 the radius is 16 px, but a view 20 px tall caps it at 10.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
