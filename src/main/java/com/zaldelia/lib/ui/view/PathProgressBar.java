/*
 * Draws a caller-supplied Path as a progress bar: the path is scaled and centred to fit the view,
 * drawn whole in gray, and then its leading part is drawn over it in pathColor, with an optional
 * centred percentage label. setPath builds the fitted copy and the PathMeasure that onDraw slices,
 * but only once layout has produced bounds; onLayout recomputes those bounds and runs setPath
 * again. Nothing is drawn until a measure exists and progress is zero or more.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {

	private Path path;

	private RectF bounds;

	private Path progressPath;

	private Path backgroundPath;

	private Paint strokePaint;

	private Paint textPaint;

	private PathMeasure pathMeasure;

	private float progress;

	private float strokeWidth;

	private float textSize;

	private int pathColor;

	private int textColor;

	private float textWidth;

	private float textHeight;

	private boolean hideText = false;

	public PathProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		bounds = new RectF();
		progressPath = new Path();
		strokePaint = new Paint();
		backgroundPath = new Path();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textHeight = fm.descent + Math.abs(fm.ascent);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(LAYER_TYPE_SOFTWARE, strokePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress >= 0 && pathMeasure != null) {
			strokePaint.setColor(Color.GRAY);
			canvas.drawPath(backgroundPath, strokePaint);
			progressPath.reset();
			// progress is a percentage of the fitted path's length, so 25 on a 400 px path copies
			// 0 to 100 px; getSegment pins the stop distance to the length, so values over 100
			// draw the whole path.
			pathMeasure.getSegment(0f, progress / 100f * pathMeasure.getLength(), progressPath, true);
			strokePaint.setColor(pathColor);
			canvas.drawPath(progressPath, strokePaint);
			if (!hideText) {
				// The cast truncates, so 42.9 shows as 42%.
				String str = ((int) progress) + "%";
				textWidth = textPaint.measureText(str, 0, str.length());
				canvas.drawText(str, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, textPaint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fitting box is inset by strokeWidth on every side so the stroke is not cut off at
		// the view edges.
		bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		if (path != null) {
			setPath(path);
		}
	}

	public void setHideText(boolean hideText) {
		this.hideText = hideText;
		postInvalidate();
	}

	public void setPath(Path path) {
		this.path = path;
		// Before the first layout the bounds are empty, so the path is only stored and onLayout
		// fits it later.
		if (bounds.isEmpty()) {
			return;
		}
		pathMeasure = new PathMeasure();
		RectF originSize = new RectF();
		this.path.computeBounds(originSize, false);
		Matrix mMatrix = new Matrix();
		// Moves the path's centre onto the view's centre, then scales about that point by the
		// smaller ratio so the aspect ratio is kept; a 100x50 path in 200x200 bounds gives ratios
		// 2 and 4, so it is scaled by 2 to 200x100.
		mMatrix.setTranslate(-originSize.centerX() + getWidth()/2, -originSize.centerY() + getHeight()/2);
		float ratioX = bounds.width() / originSize.width();
		float ratioY = bounds.height() / originSize.height();
		float ratio = Math.min(ratioX, ratioY);
		mMatrix.postScale(ratio, ratio, getWidth()/2, getHeight()/2);
		Path m1 = new Path();
		this.path.transform(mMatrix, m1);
		backgroundPath.set(m1);
		pathMeasure.setPath(m1, false);
	}

	public void setPathColor(int pathColor) {
		this.pathColor = pathColor;
		strokePaint.setColor(pathColor);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(strokeWidth);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.textPaint.setColor(this.textColor);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		this.textPaint.setTextSize(this.textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textHeight = fm.descent + Math.abs(fm.ascent);
	}
}
