/*
 * Draws a circular progress indicator. Two background bitmaps are stretched across the whole view,
 * then two foreground bitmaps are drawn clipped to an arc-shaped path that starts at twelve
 * o'clock and sweeps clockwise in proportion to progress/max. A large two-digit number is drawn on
 * top, with a small "LV" label at its upper right and a caption centred below it. onLayout caches
 * the size and the view rectangle, and onDraw skips all drawing until that rectangle exists.
 * setProgress triggers a redraw, while setMax only takes effect at the next draw.
 */
package com.jaldano.aubade.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircleProgressView extends View {
	/**
	 * Copied from getWidth/getHeight in onLayout; both stay 0 until the first layout pass.
	 */
	private int width, height;
	/**
	 * Null until the first onLayout, and onDraw relies on that null to skip drawing before the
	 * view has a size.
	 */
	private RectF viewRect;
	private Paint mMainPaint;
	private Paint mTextPaint;
	
	// Android 中 0 度位于 3 点钟方向，偏移 90 度使进度从顶部开始
	private final static int ANDROID_ANGLE_OFFSET = 90; 
	/**
	 * drawText shows progress + 1, so the default 50 is displayed as "51".
	 */
	private int progress = 50;
	/**
	 * Used as a divisor in drawCircleProgress, so a value of 0 makes the next draw throw
	 * ArithmeticException.
	 */
	private int maxProgress = 100;
	private final String lvText = "LV";
	private final String tipText = "当前力度";

	/**
	 * Each of the four bitmaps is scaled to the full view rectangle when drawn: the two background
	 * ones without a clip and the two foreground ones inside the progress clip.
	 */
	private Bitmap mBmCircleBackground;
	private Bitmap mBmCircleForeground;
	private Bitmap mBmCircleOutsizeBackground;
	private Bitmap mBmCircleOutsizeForeground;

	public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr);

        init();
    }
    
    public void setMax(int max) {
        // No invalidate here, so a new maximum appears only on the next redraw, for example after
        // setProgress.
        maxProgress = max;
    }

    public void setProgress(int progress) {
        // The value is not clamped; a progress above max gives a sweep beyond 360 degrees.
        this.progress = progress;

        // postInvalidate rather than invalidate lets this be called from a thread other than the
        // UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return maxProgress;
    }

 // Do some initialization.
    private void init() {
        // Text paint is white and filled; each bitmap starts at 10x10 pixels and is scaled up to
        // the view size when drawn.
        mMainPaint = new Paint();
        mMainPaint.setAntiAlias(true);
        mMainPaint.setDither(true);
        mMainPaint.setStrokeCap(Paint.Cap.ROUND);
        mMainPaint.setStrokeJoin(Paint.Join.ROUND);
        mMainPaint.setStyle(Paint.Style.FILL);
        
        mTextPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);

        mBmCircleBackground = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mBmCircleForeground = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mBmCircleOutsizeBackground = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mBmCircleOutsizeForeground = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }
    
    private Bitmap createBitmap(int res) {
    	return BitmapFactory.decodeResource(getResources(), res);
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	width = getWidth();
    	height = getHeight();
		// A new rectangle is built on every layout, so a size change is picked up by the next
		// draw.
		viewRect = new RectF(0, 0, width, height);
    }
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(viewRect != null) {
			// The circle is drawn first so the text lands on top of it.
			drawCircleProgress(canvas);
			drawText(canvas);
		}
	}
	
    private void drawText(Canvas canvas) {
    	// Text size scales with width: a 200 px wide view gets a 60 px number.
    	mTextPaint.setTextSize(width * 0.30f);
    	mTextPaint.setTextAlign(Align.CENTER);
    	// Pads to at least two digits: progress 4 shows "05", and progress 123 shows "124".
    	String progressText = String.format(Locale.ENGLISH,"%02d", progress + 1); 
        FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        // Font top is negative and bottom is positive, so this centres the font box vertically:
        // view height 200, top -40 and bottom 10 give a baseline of 115, and the box spans 75 to
        // 125 with its middle at 100.
        int baseline = (int) ((viewRect.bottom + viewRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);
        canvas.drawText(progressText, viewRect.centerX(), baseline, mTextPaint);
        
        int progressTextHeight = getStringHeight(mTextPaint, progressText);
        int progressTextWidth = getStringWidth(mTextPaint, progressText);
        // Integer division on the int width and height; these coordinates mark the number's right
        // edge and the top of its height box.
        float lvX = viewRect.centerX() + progressTextWidth / 2;
        float lvY = viewRect.centerY() - progressTextHeight / 2;

		float tipOffset = height * 0.05f;
        // Both labels share this smaller size (6% of width); alignment is still CENTER, so the x
        // values passed below are label centres.
        mTextPaint.setTextSize(width * 0.06f);
        int lvTextWidth = getStringWidth(mTextPaint, lvText);
        int lvTextHeight = getStringHeight(mTextPaint, lvText);
        // Shifting x by half the label width puts the label's left edge at the number's right
        // edge; the baseline is placed the gap plus one label height below the number's top.
        canvas.drawText(lvText, lvX+lvTextWidth / 2, lvY + tipOffset + lvTextHeight, mTextPaint);
        // The caption is centred horizontally, with its baseline one gap below the bottom of the
        // number's height box.
        canvas.drawText(tipText, viewRect.centerX(), viewRect.centerY()+ progressTextHeight / 2 + tipOffset, mTextPaint);
    	
    }

	public int getStringWidth(Paint paint, String s) {
		// Adding 1 before truncating rounds up: a width of 10.2 gives 11, and an exact 10.0 also
		// gives 11.
		return (int) (paint.measureText(s) + 1);
	}

	private int getStringHeight(Paint paint, String s) {
		FontMetrics fr = paint.getFontMetrics();
		// Depends only on the paint's font metrics, not on s, so every string at one size gets the
		// same height (ceil of top-to-bottom plus 2 px).
		return (int) Math.ceil(fr.bottom - fr.top) + 2;
	}
    
    private void drawCircleProgress(Canvas canvas) {
    	// save/restore limits the clip to this method, so drawText afterwards is not clipped.
    	canvas.save();
    	
		drawBitmap(canvas, mBmCircleBackground, viewRect);
		drawBitmap(canvas, mBmCircleOutsizeBackground, viewRect);
    	
    	// Integer math truncates: progress 50 of 100 gives 180 degrees, and 1 of 7 gives 51, not
    	// 51.4.
    	int angle = progress * 360 / maxProgress;
    	// Android angles run clockwise from three o'clock because y grows downward, so -90 is
    	// twelve o'clock and the sweep ends at angle - 90.
    	Path inPath = createArcPath(width / 2, height / 2, -ANDROID_ANGLE_OFFSET, angle - ANDROID_ANGLE_OFFSET);
    	canvas.clipPath(inPath);
		drawBitmap(canvas, mBmCircleForeground, viewRect);  
		drawBitmap(canvas, mBmCircleOutsizeForeground, viewRect);
    	
    	canvas.restore();
    }
    
    /**
     * The radius is half the width, even when height differs. The path is a triangle from the
     * centre to the start and end points on the circle, plus the arc as a second contour. With
     * start -90 the first point is (cx, cy - r), the top of the circle.
     */
    private Path createArcPath(float centerX, float centerY, float startAngle, float endAngle) {
    	float radius = centerX;
		Path inPath = new Path();
		inPath.moveTo(centerX, centerY);
		inPath.lineTo((float) (centerX + radius * Math.cos(startAngle * Math.PI / 180)),
				(float) (centerY + radius * Math.sin(startAngle * Math.PI / 180)));
		inPath.lineTo((float) (centerX + radius * Math.cos(endAngle * Math.PI / 180)),
				(float) (centerY + radius * Math.sin(endAngle * Math.PI / 180)));
		inPath.close();
		
		RectF rectf = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
		// The sweep is endAngle - startAngle, which for the caller is just the progress angle;
		// progress 0 gives a zero sweep.
		inPath.addArc(rectf, startAngle, endAngle - startAngle);
		return inPath;
    }
    
    private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF r) {
		// The whole bitmap is mapped onto r, so its aspect ratio is stretched to the view's.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), r, mMainPaint);  
    }
}
