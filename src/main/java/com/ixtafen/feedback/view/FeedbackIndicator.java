/*
 * Draws a three-step progress bar: a circle with a label at the left edge, the center and the
 * right edge, joined by two horizontal lines. currentState picks which step is drawn as the
 * highlighted ring. Steps with lower indices are drawn filled with a check, and higher ones as
 * plain pending dots. Sizes are dp values scaled by screen density in init, and colors come from
 * style attributes. The three shared paints are reconfigured by each draw method just before use.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

public class FeedbackIndicator extends View {
    /**
     * Index of the highlighted step, 0 to 2, matching positions in labels; it starts on the middle
     * step.
     */
    private int currentState = 1;

    // Colors
    private int primaryColor = 0xFF3F79FF;
    private int darkColor = 0xFF3532D3;
    private int secondaryColor = 0xFFEEEEFD;
    private int textSecondaryColor = 0xFF8789A8;
    private int textHintColor = 0xFFB8BBD1;

    // Paint objects
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Dimensions
    private float thickStroke;
    private float thinStroke;
    private float circleSize;
    private float textSize;
    private float startMargin;
    private float endMargin;

    // Path and calculations
    private final PointF center = new PointF();
    private final Path checkPath = new Path();
    private String[] labels; // Will be set from context

    public FeedbackIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public FeedbackIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FeedbackIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Initialize dimensions
        float density = context.getResources().getDisplayMetrics().density;
        // Dp values times density give pixels: at density 2, circleSize is 28 px and each margin
        // 48 px.
        thickStroke = 3f * density;
        thinStroke = 2.5f * density;
        circleSize = 14f * density;
        textSize = 9f * density;
        startMargin = 24f * density;
        endMargin = startMargin;

        // Load labels from string resources
        labels = new String[] {
                context.getString(R.string.feedback_option_general),
                context.getString(R.string.feedback_option_select),
                context.getString(R.string.feedback_option_submit)
        };

        // Read after the defaults are in place, so any color missing from the layout keeps its
        // default.
        readStyleAttributes(context, attrs);

        // Initialize paints
        initPaints();

        // Build check path
        buildCheckPath();
    }

    private void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Built once in a circleSize-sized box whose origin is the top-left of a step circle. With
     * circleSize 14 dp the points are (3.5, 7), (5.6, 9.45) and (10.5, 5.6) in dp.
     */
    private void buildCheckPath() {
        PointF r = new PointF(circleSize / 2, circleSize / 2);
        checkPath.moveTo(r.x * 0.5f, r.y);
        checkPath.lineTo(r.x * 0.8f, r.y * 1.35f);
        checkPath.lineTo(r.x * 1.5f, r.y * 0.8f);
    }

    private void drawCompletedStep(Canvas canvas, float x, float y, String text) {
        // Filled circle with check
        fillPaint.setColor(primaryColor);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(thinStroke);
        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);

        canvas.drawCircle(x, y, circleSize / 2, fillPaint);
        canvas.save();
        // Moves the origin to the circle's top-left corner so the precomputed check path lands
        // inside it.
        canvas.translate(x - circleSize / 2, y - circleSize / 2);
        canvas.drawPath(checkPath, strokePaint);
        canvas.restore();

        // The label baseline sits one circle diameter below the center.
        canvas.drawText(text, x, y + circleSize + textSize * 0.5f, textPaint);
    }

    private void drawCurrentStep(Canvas canvas, float x, float y, String text) {
        // Highlighted circle
        strokePaint.setColor(primaryColor);
        strokePaint.setStrokeWidth(thickStroke * 1.3f);
        textPaint.setColor(textSecondaryColor);
        textPaint.setTextSize(textSize * 1.2f);

        // A ring radius of 0.54 circleSize is larger than the 0.5 used for other steps, and its
        // label is placed lower and drawn 1.2 times larger to match.
        canvas.drawCircle(x, y, circleSize * 0.54f, strokePaint);
        canvas.drawText(text, x, y + circleSize * 1.2f + textSize * 0.5f, textPaint);
    }

    private void drawPendingStep(Canvas canvas, float x, float y, String text) {
        // Pending circle
        fillPaint.setColor(secondaryColor);
        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);

        canvas.drawCircle(x, y, circleSize / 2, fillPaint);
        canvas.drawText(text, x, y + circleSize + textSize * 0.5f, textPaint);
    }

    /**
     * Steps before the current one count as completed, and steps after it as pending.
     */
    private void drawStep(Canvas canvas, float x, float y, String text, int index) {
        if (index == currentState) {
            drawCurrentStep(canvas, x, y, text);
        } else if (index < currentState) {
            drawCompletedStep(canvas, x, y, text);
        } else {
            drawPendingStep(canvas, x, y, text);
        }
    }

    private void drawDivider(Canvas canvas, boolean completed, float startX, float endX) {
        int color = completed ? darkColor : secondaryColor;
        strokePaint.setColor(color);
        canvas.drawLine(startX, center.y, endX, center.y, strokePaint);
    }

    private void drawDividers(Canvas canvas) {
        strokePaint.setStrokeWidth(thickStroke);

        // The left line turns dark once the first step is passed, the right line once the second
        // is.
        boolean leftFull = currentState > 0;
        // Each line end keeps a gap from its circle: 0.6 circleSize next to the highlighted ring
        // and 0.35 otherwise, and a full circleSize instead of half at a highlighted outer step.
        // At density 2 with state 1, the left line runs from 62 px to center.x minus 16.8 px.
        float leftStart = circleSize * (currentState == 0 ? 1 : 0.5f) + startMargin;
        float leftEnd = center.x - circleSize * (currentState == 1 ? 0.6f : 0.35f);
        drawDivider(canvas, leftFull, leftStart, leftEnd);

        boolean rightFull = currentState > 1;
        float rightStart = center.x + circleSize * (currentState == 1 ? 0.6f : 0.35f);
        float rightEnd = getWidth() - circleSize * (currentState == 2 ? 1 : 0.5f) - endMargin;
        drawDivider(canvas, rightFull, rightStart, rightEnd);
    }

    // Calculate positions
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();

        center.set(w / 2, h / 2);
        // Lines are drawn first so the step circles paint over their ends.
        drawDividers(canvas);
        // There are three fixed positions: the left edge inset by startMargin, the center of the
        // view, and the right edge inset by endMargin.
        drawStep(canvas, 0 + circleSize / 2 + startMargin, center.y, labels[0], 0);
        drawStep(canvas, center.x, center.y, labels[1], 1);
        drawStep(canvas, w - circleSize / 2 - endMargin, center.y, labels[2], 2);
    }

    // Public API
    @State
    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(@State int state) {
        currentState = state;
        // Schedules a redraw on the next frame, and the new value takes effect only in onDraw.
        postInvalidateOnAnimation();
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) { 
        // Without attributes, as with the context-only constructor, the default colors stay.
        if (attrs == null) return;
        
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackStyle);
        primaryColor = ta.getColor(R.styleable.FeedbackStyle_feedbackPrimaryColor, primaryColor);
        secondaryColor = ta.getColor(R.styleable.FeedbackStyle_feedbackSecondaryColor, secondaryColor);
        darkColor = ta.getColor(R.styleable.FeedbackStyle_feedbackDarkColor, darkColor);
        textSecondaryColor = ta.getColor(R.styleable.FeedbackStyle_feedbackTextSecondaryColor, textSecondaryColor);
        textHintColor = ta.getColor(R.styleable.FeedbackStyle_feedbackTextHintColor, textHintColor);
        ta.recycle();
    }

    // Marks a step state value
    public @interface State {
    }
}
