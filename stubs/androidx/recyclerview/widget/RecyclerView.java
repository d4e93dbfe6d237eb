// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX recyclerview AAR, not served by
// a registry): the members the project calls. It asks its Adapter for one ViewHolder per item
// (reusing holders of the same view type), binds them, and its LayoutManager measures and lays
// them out as real child views; it scrolls them by drag or by (smooth) scroll calls, tells its
// OnScrollListeners, applies adapter change notices, and draws its ItemDecorations.
package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts adapter items as child views: on each measure, fillHolders keeps one holder per adapter
 * position, reuses pooled holders of the same view type, binds those that the change observer
 * flagged, and adds their views; onLayout clamps mScrollOffset and lets the layout manager place
 * them, while drags and animated scrolls shift every child by the delta and notify scroll
 * listeners. Unlike the library, which creates and binds views only for the visible region plus a
 * small margin and animates changes with a default item animator, this stub keeps a bound child
 * for every item and animates nothing.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    Adapter mAdapter;
    LayoutManager mLayout;
    final State mState = new State();
    /** Holders by adapter position (null where one is still to be made). */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final SparseArray<ArrayList<ViewHolder>> mPool = new SparseArray<>();
    final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private int mScrollState = SCROLL_STATE_IDLE;
    /** Scroll position along the layout manager's orientation. */
    int mScrollOffset;
    int mContentSize;
    private ValueAnimator mScroller;
    private final int mTouchSlop;
    private boolean mIsBeingDragged;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private float mLastY;
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            for (ViewHolder h : mHolders) {
                if (h != null) {
                    h.mNeedsBind = true;
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (int i = Math.max(positionStart, 0); i < positionStart + itemCount && i < mHolders.size(); i++) {
                if (mHolders.get(i) != null) {
                    mHolders.get(i).mNeedsBind = true;
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int at = Math.min(positionStart, mHolders.size());
            mHolders.addAll(at, Collections.nCopies(itemCount, (ViewHolder) null));
            renumber();
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount && positionStart < mHolders.size(); i++) {
                recycle(mHolders.remove(positionStart), true);
            }
            renumber();
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (fromPosition < mHolders.size() && toPosition < mHolders.size()) {
                mHolders.add(toPosition, mHolders.remove(fromPosition));
                renumber();
            }
            requestLayout();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder h : mHolders) {
            recycle(h, true);
        }
        mHolders.clear();
        mPool.clear();
        mScrollOffset = 0;
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout
                        + " is already attached to a RecyclerView");
            }
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mItemDecorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public int getScrollState() {
        return mScrollState;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return null;
        }
        ViewHolder h = mHolders.get(position);
        return h != null && h.itemView.getParent() == this && !h.mNeedsBind ? h : null;
    }

    /**
     * Adapter and layout positions are the same here, whereas the library tells them apart while
     * adapter updates wait for the next layout pass and can return null for an item whose data
     * changed.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return findViewHolderForLayoutPosition(position);
    }

    /**
     * The library throws IllegalArgumentException for a view whose parent is another view group;
     * this stub just returns null, and it finds no holder for a view it did not create.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : mHolders) {
            if (h != null && h.itemView == child) {
                return h;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.getAdapterPosition();
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.smoothScrollToPosition(this, mState, position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) {
            return;
        }
        // Only one axis moves here, horizontal first, whereas the library scrolls both axes when
        // the layout manager allows both.
        int delta = mLayout.canScrollHorizontally() ? x : (mLayout.canScrollVertically() ? y : 0);
        scrollByInternal(delta);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Like the real widget: it scrolls its items, never its own scroll position.
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return mLayout != null && mLayout.canScrollHorizontally() ? mScrollOffset : 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return mLayout != null && mLayout.canScrollVertically() ? mScrollOffset : 0;
    }

    @Override
    public int computeHorizontalScrollRange() {
        // The library reports a range of 0 without a layout manager or across the axis it does not
        // scroll; this stub falls back to the View default instead.
        return mLayout != null && mLayout.canScrollHorizontally() ? mContentSize : super.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollRange() {
        return mLayout != null && mLayout.canScrollVertically() ? mContentSize : super.computeVerticalScrollRange();
    }

    /** Scrolls the items by delta along the orientation, as far as the content allows. */
    int scrollByInternal(int delta) {
        int target = clampOffset(mScrollOffset + delta);
        int moved = target - mScrollOffset;
        if (moved == 0) {
            return 0;
        }
        mScrollOffset = target;
        boolean horizontal = mLayout.canScrollHorizontally();
        for (int i = 0; i < getChildCount(); i++) {
            if (horizontal) {
                getChildAt(i).offsetLeftAndRight(-moved);
            } else {
                getChildAt(i).offsetTopAndBottom(-moved);
            }
        }
        invalidate();
        dispatchOnScrolled(horizontal ? moved : 0, horizontal ? 0 : moved);
        return moved;
    }

    int clampOffset(int offset) {
        int viewport = mLayout != null && mLayout.canScrollHorizontally()
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(offset, Math.max(0, mContentSize - viewport)));
    }

    void smoothScrollToOffset(int offset) {
        stopScroll();
        int target = clampOffset(offset);
        if (target == mScrollOffset) {
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        ValueAnimator animator = ValueAnimator.ofInt(mScrollOffset, target);
        animator.setDuration(Math.min(500, 100 + Math.abs(target - mScrollOffset) / 4));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> scrollByInternal((Integer) a.getAnimatedValue() - mScrollOffset));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mScroller == animation) {
                    mScroller = null;
                }
                if (!canceled) {
                    scrollByInternal(target - mScrollOffset);
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        mScroller = animator;
        animator.start();
    }

    public void stopScroll() {
        if (mScroller != null) {
            ValueAnimator a = mScroller;
            mScroller = null;
            a.cancel();
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mLayout != null) {
            mLayout.onScrollStateChanged(state);
        }
        onScrollStateChanged(state);
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrollStateChanged(this, state);
        }
    }

    public void onScrollStateChanged(int state) {
    }

    public void onScrolled(int dx, int dy) {
    }

    void dispatchOnScrolled(int dx, int dy) {
        onScrolled(dx, dy);
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrolled(this, dx, dy);
        }
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i) != null) {
                mHolders.get(i).mPosition = i;
            }
        }
    }

    void recycle(ViewHolder h, boolean toPool) {
        if (h == null) {
            return;
        }
        if (h.itemView.getParent() == this) {
            removeViewInLayout(h.itemView);
        }
        h.mPosition = NO_POSITION;
        if (mAdapter != null) {
            mAdapter.onViewRecycled(h);
        }
        if (toPool) {
            ArrayList<ViewHolder> scrap = mPool.get(h.mItemViewType);
            if (scrap == null) {
                scrap = new ArrayList<>();
                mPool.put(h.mItemViewType, scrap);
            }
            scrap.add(h);
        }
    }

    /** Gets a bound holder for every adapter position and makes its view a child. */
    @SuppressWarnings("unchecked")
    void fillHolders() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        mState.mItemCount = count;
        while (mHolders.size() > count) {
            recycle(mHolders.remove(mHolders.size() - 1), true);
        }
        while (mHolders.size() < count) {
            mHolders.add(null);
        }
        for (int pos = 0; pos < count; pos++) {
            ViewHolder h = mHolders.get(pos);
            int type = mAdapter.getItemViewType(pos);
            if (h != null && h.mItemViewType != type) {
                recycle(h, true);
                h = null;
            }
            if (h == null) {
                ArrayList<ViewHolder> scrap = mPool.get(type);
                h = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1)
                        : mAdapter.createViewHolder(this, type);
                h.mNeedsBind = true;
                mHolders.set(pos, h);
            }
            h.mOwner = this;
            h.mPosition = pos;
            if (h.mNeedsBind) {
                h.mNeedsBind = false;
                mAdapter.bindViewHolder(h, pos);
            }
            if (h.itemView.getParent() != this) {
                ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
                if (!checkLayoutParams(lp)) {
                    lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
                }
                addViewInLayout(h.itemView, -1, lp, true);
            }
        }
    }

    void setMeasured(int width, int height) {
        setMeasuredDimension(width, height);
    }

    Rect getItemDecorInsets(View child) {
        Rect insets = new Rect();
        Rect tmp = new Rect();
        for (ItemDecoration d : mItemDecorations) {
            tmp.setEmpty();
            d.getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        fillHolders();
        mLayout.onMeasure(this, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null) {
            return;
        }
        mScrollOffset = clampOffset(mScrollOffset);
        mLayout.layoutChildren(this);
        mLayout.onLayoutCompleted(mState);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : mItemDecorations) {
            d.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : mItemDecorations) {
            d.onDrawOver(c, this, mState);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(e);
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    stopScroll();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(e);
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                startTouch(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(e);
                }
                if (mIsBeingDragged) {
                    int delta = mLayout.canScrollHorizontally() ? Math.round(mLastX - e.getX())
                            : Math.round(mLastY - e.getY());
                    mLastX = e.getX();
                    mLastY = e.getY();
                    scrollByInternal(delta);
                }
                break;
            // Lifting the finger stops the scroll at once here, whereas the library starts a fling
            // from the tracked velocity when it is fast enough.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent e) {
        mInitialX = mLastX = e.getX();
        mInitialY = mLastY = e.getY();
    }

    private void checkStartDrag(MotionEvent e) {
        float d = mLayout.canScrollHorizontally() ? e.getX() - mInitialX : e.getY() - mInitialY;
        if (Math.abs(d) > mTouchSlop) {
            mLastX = e.getX();
            mLastY = e.getY();
            startDrag();
        }
    }

    private void startDrag() {
        mIsBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind = true;
        RecyclerView mOwner;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * All four position getters return the same number here, while the library's adapter and
         * binding positions can differ from the layout position during pending updates or inside a
         * concatenated adapter.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getBindingAdapterPosition() {
            return mPosition;
        }

        public final int getAbsoluteAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            // Payloads are always an empty list here, so notifyItemChanged with a payload causes a
            // full rebind, whereas the library passes the collected payloads to this overload.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract RecyclerView.LayoutParams generateDefaultLayoutParams();

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        public void onLayoutCompleted(State state) {
        }

        public void onScrollStateChanged(int state) {
        }

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
        }

        public View findViewByPosition(int position) {
            ViewHolder h = mRecyclerView == null ? null : mRecyclerView.findViewHolderForLayoutPosition(position);
            return h == null ? null : h.itemView;
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        void onMeasure(RecyclerView rv, int widthSpec, int heightSpec) {
            rv.setMeasured(getDefaultSize(rv.getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(rv.getSuggestedMinimumHeight(), heightSpec));
        }

        void layoutChildren(RecyclerView rv) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }
}
