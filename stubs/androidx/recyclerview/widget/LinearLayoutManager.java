// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX recyclerview AAR, not
// served by a registry): lays a RecyclerView's item views one after another in a vertical or
// horizontal line (reversed on request), measures them against the RecyclerView (wrap-content
// lists take their content's size) and scrolls to or smoothly towards an item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mOrientation;
    private boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        mReverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        mReverseLayout = reverseLayout;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        RecyclerView rv = mRecyclerView;
        if (rv != null) {
            rv.stopScroll();
            // This always brings the item's leading edge to the list's leading edge, even if it is
            // already visible; AndroidX scrolls only as far as needed to make it visible.
            rv.scrollByInternal(offsetOf(position) - rv.mScrollOffset);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // As with scrollToPosition, the target is the item's leading edge, not the least scroll
        // that shows the item as in AndroidX.
        recyclerView.smoothScrollToOffset(offsetOf(position));
    }

    public int findFirstVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return RecyclerView.NO_POSITION;
        }
        for (int pos = 0; pos < rv.mHolders.size(); pos++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForLayoutPosition(pos);
            if (h != null && isVisible(rv, h.itemView)) {
                return pos;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private boolean isVisible(RecyclerView rv, View v) {
        return mOrientation == VERTICAL
                ? v.getBottom() > rv.getPaddingTop() && v.getTop() < rv.getHeight() - rv.getPaddingBottom()
                : v.getRight() > rv.getPaddingLeft() && v.getLeft() < rv.getWidth() - rv.getPaddingRight();
    }

    /** The scroll offset at which the item's leading edge meets the list's leading edge. */
    private int offsetOf(int position) {
        RecyclerView rv = mRecyclerView;
        int n = rv.mHolders.size();
        int offset = 0;
        for (int pos = 0; pos < n; pos++) {
            RecyclerView.ViewHolder h = rv.mHolders.get(pos);
            boolean before = mReverseLayout ? pos > position : pos < position;
            if (before && h != null) {
                offset += extent(rv, h.itemView);
            }
        }
        return offset;
    }

    private int extent(RecyclerView rv, View child) {
        Rect insets = rv.getItemDecorInsets(child);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return mOrientation == VERTICAL
                ? child.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
    }

    /** A child's measure spec: the scrolling direction is open, the other follows the list. */
    private static int childSpec(int parentSpec, int padding, int childDimension, boolean canScroll) {
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - padding);
        int mode = View.MeasureSpec.getMode(parentSpec);
        if (childDimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
        }
        if (canScroll) {
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && mode != View.MeasureSpec.UNSPECIFIED) {
                return View.MeasureSpec.makeMeasureSpec(size, mode);
            }
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        // A MATCH_PARENT child across the scroll direction is made EXACTLY whenever the list's
        // spec is not UNSPECIFIED; AndroidX passes the list's own mode, so AT_MOST stays AT_MOST.
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(size, mode == View.MeasureSpec.UNSPECIFIED
                    ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(size, mode == View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.AT_MOST);
    }

    @Override
    void onMeasure(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        int hPad = rv.getPaddingLeft() + rv.getPaddingRight();
        int vPad = rv.getPaddingTop() + rv.getPaddingBottom();
        int content = 0;
        int cross = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect insets = rv.getItemDecorInsets(child);
            int usedW = hPad + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            int usedH = vPad + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
            child.measure(childSpec(widthSpec, usedW, lp.width, !vertical),
                    childSpec(heightSpec, usedH, lp.height, vertical));
            if (vertical) {
                content += child.getMeasuredHeight() + usedH - vPad;
                cross = Math.max(cross, child.getMeasuredWidth() + usedW);
            } else {
                content += child.getMeasuredWidth() + usedW - hPad;
                cross = Math.max(cross, child.getMeasuredHeight() + usedH);
            }
        }
        rv.mContentSize = content;
        int wantW = vertical ? cross : content + hPad;
        int wantH = vertical ? content + vPad : cross;
        rv.setMeasured(resolve(wantW, widthSpec), resolve(wantH, heightSpec));
    }

    private static int resolve(int want, int spec) {
        int size = View.MeasureSpec.getSize(spec);
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(want, size);
            default:
                return want;
        }
    }

    @Override
    void layoutChildren(RecyclerView rv) {
        boolean vertical = mOrientation == VERTICAL;
        int along = (vertical ? rv.getPaddingTop() : rv.getPaddingLeft()) - rv.mScrollOffset;
        int n = rv.mHolders.size();
        for (int i = 0; i < n; i++) {
            // Reversed order still stacks from the leading padding edge, so a short list leaves
            // its gap at the end; AndroidX's reverse layout fills from the end edge instead.
            RecyclerView.ViewHolder h = rv.mHolders.get(mReverseLayout ? n - 1 - i : i);
            if (h == null) {
                continue;
            }
            View child = h.itemView;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect insets = rv.getItemDecorInsets(child);
            int w = child.getMeasuredWidth();
            int ht = child.getMeasuredHeight();
            if (vertical) {
                int left = rv.getPaddingLeft() + lp.leftMargin + insets.left;
                int top = along + lp.topMargin + insets.top;
                child.layout(left, top, left + w, top + ht);
                along = top + ht + insets.bottom + lp.bottomMargin;
            } else {
                int left = along + lp.leftMargin + insets.left;
                int top = rv.getPaddingTop() + lp.topMargin + insets.top;
                child.layout(left, top, left + w, top + ht);
                along = left + w + insets.right + lp.rightMargin;
            }
        }
    }
}
