/*
 * Draws an image view's bitmap as a circle filled edge to edge, with the image centre-cropped. An
 * optional ring inset by borderWidth surrounds it. The scale and offset are worked out on every
 * draw from the current size, so no state is kept between draws apart from the paints and the
 * border width.
 */
package com.jaldano.aubade.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its bitmap centre-cropped into a circle, with an optional border ring.
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * Ring thickness in px, which is also how far the image circle is inset from the view's edge;
	 * 0 draws no ring.
	 */
	private int borderWidth;

	/**
	 * Only the XML-inflation constructors exist, so this view is made from layouts.
	 */
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	/**
	 * For example, take a 100x80 view, a border of 4 and a 200x100 bitmap. Then cx=50, cy=40,
	 * outer=40 and radius=36. The scale is max(72/200, 72/100) = 0.72, so the bitmap becomes
	 * 144x72 and shifts by (-22, 4). Its height fills the 72px circle exactly and its sides are
	 * cropped.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Anything but a bitmap is drawn as a plain ImageView.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float outer = Math.min(cx, cy);
		float radius = outer - borderWidth;
		// Taking the larger of the two ratios makes the scaled bitmap cover the whole diameter on
		// both axes.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters outside the bitmap, and the scale keeps the circle inside it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
		if (borderWidth > 0) {
			// The stroke is centred half a width in from the edge, so the ring runs from radius to
			// outer and fits inside the view.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}
}
