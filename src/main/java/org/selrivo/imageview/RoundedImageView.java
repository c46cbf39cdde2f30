/*
 * Clips the drawn image to an oval or a rounded rectangle inside the padding. Each draw builds a
 * path, clips the canvas to it around the normal ImageView draw, then restores the canvas. Both
 * shape settings come from layout attributes read once in the constructor. With neither set,
 * drawing takes the plain ImageView path.
 */
package org.selrivo.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.star.livecloud.R;

/**
 * 圆角/圆形的 ImageView（头像）。属性 riv_oval 为 true 时裁成圆形（椭圆），
 * 否则按 riv_corner_radius 裁圆角；两者都没设置时就是普通的 ImageView。
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius = 0;
	private boolean oval = false;

	/**
	 * Path and rect are reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!oval && cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The clip area excludes padding, so nothing of the image is drawn in the padding.
		rect.set(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// restoreToCount with this save count removes exactly this clip after the image is drawn.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
