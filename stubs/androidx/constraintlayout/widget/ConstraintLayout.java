// Stand-in for AndroidX ConstraintLayout (androidx.constraintlayout AAR, not served by a registry here):
// lays children out by their start/end/top/bottom constraints to the parent or a sibling, centred
// between two anchors, stretched when their size is 0 (match constraint), and a horizontal chain
// (two views constrained to each other) shares its width by horizontalWeight. A dimensionRatio
// ("W:H") fits a view with a 0dp side into its frame at that ratio, centred.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.R;

public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width spec makes innerWidth 0. Wrap_content and match_parent children are
        // then measured at most 0 wide, so the layout collapses to its padding. AndroidX
        // ConstraintLayout instead measures children at their own size inside an unbounded parent.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST);
            // Any height that is not a fixed size, including match_parent, is measured unbounded
            // here and later kept at that measured height. AndroidX ConstraintLayout gives a
            // match_parent child the parent's height.
            int hs = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, hs);
        }
        int[][] frames = solve(innerWidth, -1);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int bottom = 0;
            for (int i = 0; i < frames.length; i++) {
                bottom = Math.max(bottom, frames[i][3] + ((LayoutParams) getChildAt(i).getLayoutParams()).bottomMargin);
            }
            height = bottom + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int right = 0;
            for (int[] f : frames) {
                right = Math.max(right, f[2]);
            }
            // With an AT_MOST width spec, the width stays at the spec's full size, so a
            // wrap_content layout fills its parent here. AndroidX ConstraintLayout shrinks a
            // wrap_content layout to its content.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = right + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        int[][] frames = solve(innerWidth, innerHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] f = frames[i];
            if (child.getVisibility() == GONE) continue;
            int w = f[2] - f[0];
            int h = f[3] - f[1];
            float ratio = ((LayoutParams) child.getLayoutParams()).ratio();
            if (ratio > 0 && w > 0 && h > 0) {
                int fitW = Math.min(w, Math.round(h * ratio));
                int fitH = Math.min(h, Math.round(w / ratio));
                f = new int[]{f[0] + (w - fitW) / 2, f[1] + (h - fitH) / 2, f[0] + (w - fitW) / 2 + fitW, f[1] + (h - fitH) / 2 + fitH};
                w = fitW;
                h = fitH;
            }
            if (child.getMeasuredWidth() != w || child.getMeasuredHeight() != h) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            child.layout(getPaddingLeft() + f[0], getPaddingTop() + f[1], getPaddingLeft() + f[2], getPaddingTop() + f[3]);
        }
    }

    /** Frames {left, top, right, bottom} inside the padding; a height of -1 means not known yet. */
    private int[][] solve(int width, int height) {
        int n = getChildCount();
        int[][] frames = new int[n][];
        int[] left = new int[n], right = new int[n], top = new int[n], bottom = new int[n];
        boolean[] hDone = new boolean[n], vDone = new boolean[n];
        for (int pass = 0; pass <= n; pass++) {
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int w = child.getVisibility() == GONE ? 0 : child.getMeasuredWidth();
                int h = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
                if (!hDone[i]) {
                    int partner = chainPartner(lp, i);
                    if (partner >= 0) {
                        if (!hDone[partner]) solveChain(i, partner, width, left, right, hDone);
                    } else {
                        Integer s = anchor(lp.startToStart, lp.startToEnd, 0, width, left, right, hDone);
                        Integer e = anchor(lp.endToEnd, lp.endToStart, width, 0, right, left, hDone);
                        boolean sSet = lp.startToStart != LayoutParams.UNSET || lp.startToEnd != LayoutParams.UNSET;
                        boolean eSet = lp.endToEnd != LayoutParams.UNSET || lp.endToStart != LayoutParams.UNSET;
                        if ((!sSet || s != null) && (!eSet || e != null)) {
                            int from = s == null ? 0 : s + lp.getMarginStart();
                            int to = e == null ? from + w : e - lp.getMarginEnd();
                            if (s == null && e != null) from = to - w;
                            if (lp.width == 0 && s != null && e != null) {
                                left[i] = from;
                                right[i] = to;
                            } else {
                                left[i] = s != null && e != null ? from + (int) ((to - from - w) * lp.horizontalBias) : from;
                                right[i] = left[i] + w;
                            }
                            hDone[i] = true;
                        }
                    }
                }
                // A vertical chain (one view's bottom tied to the other's top and that top tied
                // back to this bottom) never resolves in this pass, because each view waits for
                // the other. Both views keep a zero-height frame at the top here, while AndroidX
                // ConstraintLayout lays vertical chains out like horizontal ones.
                if (!vDone[i]) {
                    int parentBottom = height < 0 ? Integer.MIN_VALUE : height;
                    Integer s = anchor(lp.topToTop, lp.topToBottom, 0, parentBottom, top, bottom, vDone);
                    Integer e = anchor(lp.bottomToBottom, lp.bottomToTop, parentBottom, 0, bottom, top, vDone);
                    if (e != null && e == Integer.MIN_VALUE) e = null;
                    boolean sSet = lp.topToTop != LayoutParams.UNSET || lp.topToBottom != LayoutParams.UNSET;
                    boolean eSet = (lp.bottomToBottom != LayoutParams.UNSET && !(lp.bottomToBottom == LayoutParams.PARENT_ID && height < 0))
                            || lp.bottomToTop != LayoutParams.UNSET;
                    if ((!sSet || s != null) && (!eSet || e != null)) {
                        int from = s == null ? 0 : s + lp.topMargin;
                        int to = e == null ? from + h : e - lp.bottomMargin;
                        if (s == null && e != null) from = to - h;
                        if (lp.height == 0 && s != null && e != null) {
                            top[i] = from;
                            bottom[i] = to;
                        } else {
                            top[i] = s != null && e != null ? from + (int) ((to - from - h) * lp.verticalBias) : from;
                            bottom[i] = top[i] + h;
                        }
                        vDone[i] = true;
                    }
                }
            }
        }
        for (int i = 0; i < n; i++) {
            frames[i] = new int[]{left[i], top[i], right[i], bottom[i]};
        }
        return frames;
    }

    /** The position an edge is tied to, or null while the sibling it names is not placed yet. */
    private Integer anchor(int toSame, int toOther, int parentSame, int parentOther, int[] same, int[] other, boolean[] done) {
        if (toSame == LayoutParams.PARENT_ID) return parentSame;
        if (toOther == LayoutParams.PARENT_ID) return parentOther;
        int id = toSame != LayoutParams.UNSET ? toSame : toOther;
        if (id == LayoutParams.UNSET) return null;
        int idx = indexOfId(id);
        if (idx < 0 || !done[idx]) return null;
        return toSame != LayoutParams.UNSET ? same[idx] : other[idx];
    }

    private int indexOfId(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) return i;
        }
        return -1;
    }

    /** The other view of a two-view horizontal chain (this end to its start, its start to this end). */
    private int chainPartner(LayoutParams lp, int self) {
        int selfId = getChildAt(self).getId();
        int a = lp.endToStart != LayoutParams.UNSET ? indexOfId(lp.endToStart) : -1;
        if (a >= 0 && ((LayoutParams) getChildAt(a).getLayoutParams()).startToEnd == selfId) return a;
        int b = lp.startToEnd != LayoutParams.UNSET ? indexOfId(lp.startToEnd) : -1;
        if (b >= 0 && ((LayoutParams) getChildAt(b).getLayoutParams()).endToStart == selfId) return b;
        return -1;
    }

    /**
     * Only two-view chains are recognised. The pair is packed from the parent's start, with the
     * first view at its start margin, and bias and the chain's own constraints to the parent are
     * ignored. AndroidX ConstraintLayout's default spread chain shares the leftover space around
     * views that are not 0dp and supports longer chains.
     */
    private void solveChain(int i, int j, int width, int[] left, int[] right, boolean[] done) {
        int first = ((LayoutParams) getChildAt(i).getLayoutParams()).endToStart != LayoutParams.UNSET ? i : j;
        int second = first == i ? j : i;
        LayoutParams a = (LayoutParams) getChildAt(first).getLayoutParams();
        LayoutParams b = (LayoutParams) getChildAt(second).getLayoutParams();
        // The chain spans the parent: its first view starts at the parent's start, its last ends at its end.
        int space = width - a.getMarginStart() - a.getMarginEnd() - b.getMarginStart() - b.getMarginEnd();
        int wa = getChildAt(first).getMeasuredWidth();
        int wb = getChildAt(second).getMeasuredWidth();
        float weightA = a.width == 0 ? Math.max(a.horizontalWeight, 0f) : 0f;
        float weightB = b.width == 0 ? Math.max(b.horizontalWeight, 0f) : 0f;
        int flexible = space - (a.width == 0 ? 0 : wa) - (b.width == 0 ? 0 : wb);
        if (a.width == 0) wa = weightA + weightB > 0 ? (int) (flexible * (weightA / (weightA + weightB))) : flexible / (b.width == 0 ? 2 : 1);
        if (b.width == 0) wb = flexible - (a.width == 0 ? wa : 0);
        left[first] = a.getMarginStart();
        right[first] = left[first] + wa;
        left[second] = right[first] + a.getMarginEnd() + b.getMarginStart();
        right[second] = left[second] + wb;
        done[first] = true;
        done[second] = true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public static final int UNSET = -1;
        public static final int PARENT_ID = 0;

        public int startToStart = UNSET;
        public int startToEnd = UNSET;
        public int endToStart = UNSET;
        public int endToEnd = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;
        public float horizontalWeight = UNSET;
        public String dimensionRatio;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            startToStart = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf, UNSET));
            startToEnd = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf, UNSET));
            endToStart = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf, UNSET));
            endToEnd = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf, UNSET));
            topToTop = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf, UNSET));
            topToBottom = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf, UNSET));
            bottomToTop = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf, UNSET));
            bottomToBottom = a.getResourceId(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf, a.getInt(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf, UNSET));
            horizontalBias = a.getFloat(R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_bias, 0.5f);
            verticalBias = a.getFloat(R.styleable.ConstraintLayout_Layout_layout_constraintVertical_bias, 0.5f);
            horizontalWeight = a.getFloat(R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_weight, UNSET);
            dimensionRatio = a.getString(R.styleable.ConstraintLayout_Layout_layout_constraintDimensionRatio);
            a.recycle();
        }

        /** Width over height from a "W:H" dimensionRatio of a view with a 0dp side, else 0. */
        float ratio() {
            // A ratio with a leading "W," or "H," makes parseFloat fail and gives 0 here, so no
            // ratio is applied. AndroidX ConstraintLayout reads that prefix to choose which side
            // the ratio sets.
            if (dimensionRatio == null || (width != 0 && height != 0)) return 0;
            String[] parts = dimensionRatio.split(":");
            try {
                float w = Float.parseFloat(parts[0]);
                float h = parts.length > 1 ? Float.parseFloat(parts[1]) : 1f;
                return w > 0 && h > 0 ? w / h : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
