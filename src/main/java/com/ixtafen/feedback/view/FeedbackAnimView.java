/*
 * Draws a round status indicator: a spinning arc while loading, then a circle traced in full and
 * followed by a check mark on success, or by two strokes forming a cross on failure. The show
 * methods set the status and start value animators. Their update listeners store a 0..1 progress
 * value and invalidate. onDraw reads the status and those progress fields to decide how much of
 * each path to stroke. Loading is driven by onDraw reposting its own frames while the status stays
 * Loading. One shared paint and one path measure serve every shape.
 */
package com.ixtafen.feedback.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

public class FeedbackAnimView extends View {
    private final RectF arcBounds = new RectF();

    private StatusEnum status;
    private int progressColor = 0xFF0000FF;
    private int successColor = 0xFF00FF00;
    private int failureColor = 0xFFFF0000;
    private float strokeWidth = 6f;
    private float radius = 100f;

    /**
     * Loading arc state in degrees: arcStart and arcSweep go to drawArc, arcStartBase marks where
     * the current grow-and-shrink cycle began, and rotation spins the whole canvas 4 degrees more
     * each frame.
     */
    private int arcStart = -90;
    private int arcStartBase = -90;
    private int arcSweep = 120;
    private int rotation = 0;

    private Paint strokePaint;
    private float checkProgress;
    private float circleProgress;
    private float crossProgress1;
    private float crossProgress2;
    private Path circlePath;
    private PathMeasure pathMeasure;
    private Path segmentPath;
    private Path checkPath;
    private Path crossPath2;
    private Path crossPath1;
    /**
     * Drives circleProgress from 0 to 1, and both the success and the failure sequence play it
     * first.
     */
    private ValueAnimator progressAnimator;

    public enum StatusEnum {
        Loading,
        LoadSuccess,
        LoadFailure,
        Stop
    }


    public FeedbackAnimView(Context context) {
        this(context, null);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackAnimView, defStyleAttr, 0);

        progressColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_progress_color, progressColor);
        successColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_success_color, successColor);
        failureColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_failure_color, failureColor);
        strokeWidth = typedArray.getDimension(R.styleable.FeedbackAnimView_feedback_progress_width, strokeWidth);
        radius = typedArray.getDimension(R.styleable.FeedbackAnimView_feedback_progress_radius, radius);
        typedArray.recycle();

        // The paint takes the color and stroke width just read from attributes, so it must be set
        // up after them.
        initPaint();
        initPaths();
        initCircleAnimator();
    }

    private void updateCheckProgress(ValueAnimator animation) {
        checkProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void updateCrossProgress1(ValueAnimator animation) {
        crossProgress1 = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void initCircleAnimator() {
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener(this::updateCircleProgress);
    }

    private void initPaths() {
        circlePath = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        checkPath = new Path();
        crossPath2 = new Path();
        crossPath1 = new Path();
    }

    private void updateCrossProgress2(ValueAnimator animation) {
        crossProgress2 = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setColor(progressColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void startSuccessAnimation() {
        ValueAnimator checkAnimator = ValueAnimator.ofFloat(0, 1);
        checkAnimator.addUpdateListener(this::updateCheckProgress);
        AnimatorSet set = new AnimatorSet();
        // The check animation plays after the circle animator. setDuration on the set gives each
        // child 500 ms, so the sequence lasts about one second.
        set.play(checkAnimator).after(progressAnimator);

        set.setDuration(500);
        set.start();
    }

    private void updateCircleProgress(ValueAnimator animation) {
        circleProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
     * Zeroes every progress value and clears the paths so a new success or failure sequence starts
     * from an empty drawing.
     */
    private void resetState() {
        checkProgress = 0;
        circleProgress = 0;
        crossProgress2 = 0;
        crossProgress1 = 0;
        circlePath.reset();
        segmentPath.reset();
        crossPath2.reset();
        crossPath1.reset();
        checkPath.reset();
    }

    private void startFailureAnimation() {
        ValueAnimator circleAnimator = ValueAnimator.ofFloat(0, 1);
        circleAnimator.addUpdateListener(this::updateCrossProgress1);

        ValueAnimator crossAnimator = ValueAnimator.ofFloat(0, 1);
        crossAnimator.addUpdateListener(this::updateCrossProgress2);

        AnimatorSet set = new AnimatorSet();
        // The order is circle outline, then the first cross stroke, then the second, about 1.5
        // seconds at 500 ms each. The local named circleAnimator feeds crossProgress1, not
        // circleProgress.
        set.play(circleAnimator).after(progressAnimator).before(crossAnimator);

        set.setDuration(500);
        set.start();
    }

    public void showFailure() {
        resetState();
        setStatus(StatusEnum.LoadFailure);
        startFailureAnimation();
    }

    /**
     * Starts the frame loop, which onDraw keeps alive while the status stays Loading. Arc state is
     * not reset, so the spinner resumes where its last cycle left off.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        setStatus(StatusEnum.Loading);
        postInvalidateOnAnimation();
    }

    public void stop() {
        setStatus(StatusEnum.Stop);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Only the width is used: the content area is treated as a square whose center is width/2
        // on both axes.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float center = width / 2f;

        if (status == StatusEnum.Loading) {
            strokePaint.setColor(progressColor);
            // Grow phase: while the start has not moved, the sweep grows 6 degrees per frame, e.g.
            // from 120 to 300 in 30 frames.
            if (arcStart == arcStartBase) {
                arcSweep += 6;
            }
            // Shrink phase: the start advances 6 degrees per frame while the sweep shrinks until
            // it is no longer above 20, so the tail catches up with the head.
            if (arcSweep >= 300 || arcStart > arcStartBase) {
                arcStart += 6;
                if (arcSweep > 20) arcSweep -= 6;
            }
            // Once the start is more than 300 degrees past the base, it is wrapped into 360 and
            // becomes the new base. From a base of -90 the start reaches 216, which becomes the
            // base with a 20 degree sweep.
            if (arcStart > arcStartBase + 300) {
                arcStart %= 360;
                arcStartBase = arcStart;
                arcSweep = 20;
            }
            rotation += 4;

            canvas.rotate(rotation, center, center);
            arcBounds.set(center - radius, center - radius, center + radius, center + radius);
            canvas.drawArc(arcBounds, arcStart, arcSweep, false, strokePaint);

            postInvalidateOnAnimation();
        } else if (status == StatusEnum.LoadSuccess) {
            strokePaint.setColor(successColor);
            circlePath.addCircle(center, center, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            // Extracts the leading fraction of the circle's length given by circleProgress, so the
            // outline appears to be drawn clockwise.
            pathMeasure.getSegment(0, circleProgress * pathMeasure.getLength(), segmentPath, true);
            canvas.drawPath(segmentPath, strokePaint);

            // The check is added only once the circle animator has ended at exactly 1. Its points
            // scale with width: at 200 px it runs from (75, 100) to (100, 120) and up to about
            // (133, 80).
            if (circleProgress == 1f) {
                checkPath.moveTo(3 * width / 8, width / 2);
                checkPath.lineTo(width / 2, width / 5 * 3);
                checkPath.lineTo(width / 3 * 2, width / 5 * 2);

                pathMeasure.nextContour();
                pathMeasure.setPath(checkPath, false);
                pathMeasure.getSegment(0, checkProgress * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, strokePaint);
            }
        } else if (status == StatusEnum.LoadFailure) {
            strokePaint.setColor(failureColor);
            circlePath.addCircle(center, center, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            pathMeasure.getSegment(0, circleProgress * pathMeasure.getLength(), segmentPath, true);
            canvas.drawPath(segmentPath, strokePaint);

            if (circleProgress == 1f) {
                // The first stroke runs from the top-right third to the bottom-left third, e.g.
                // (133, 67) to (67, 133) at 200 px.
                crossPath1.moveTo(width / 3 * 2, width / 3);
                crossPath1.lineTo(width / 3, width / 3 * 2);

                pathMeasure.nextContour();
                pathMeasure.setPath(crossPath1, false);
                pathMeasure.getSegment(0, crossProgress1 * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, strokePaint);
            }

            // The second stroke runs from top-left to bottom-right, and it starts only once the
            // first stroke reaches 1.
            if (crossProgress1 == 1f) {
                crossPath2.moveTo(width / 3, width / 3);
                crossPath2.lineTo(width / 3 * 2, width / 3 * 2);

                pathMeasure.nextContour();
                pathMeasure.setPath(crossPath2, false);
                pathMeasure.getSegment(0, crossProgress2 * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, strokePaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = specWidth;
        } else {
            // Without an exact size, the view wraps the circle plus one stroke width and the
            // padding: with the defaults, 6 + 2 × 100 = 206 px plus padding.
            width = (int) (strokeWidth + radius * 2 + getPaddingLeft() + getPaddingRight());
        }

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = (int) (strokeWidth + radius * 2 + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    public void showSuccess() {
        resetState();
        setStatus(StatusEnum.LoadSuccess);
        startSuccessAnimation();
    }
}
