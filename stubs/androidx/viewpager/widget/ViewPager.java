// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX viewpager AAR, not served by a
// registry): a ViewGroup that lays its pages side by side, one page wide each, scrolls to the
// current one, follows horizontal drags and settles on the nearest page, and tells its
// OnPageChangeListeners (scrolled / selected / scroll state) as it goes.
package androidx.viewpager.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out each page one client width apart and scrolls to the current one: populate keeps adapter
 * items only within the offscreen limit around mCurItem, onLayout places each child by the
 * position of its item, and setCurrentItemInternal jumps or animates the scroll and tells
 * listeners. Drags past the slop move the scroll between the first and last kept pages, and on
 * release endDrag picks the target page from a fling or from the truncated page offset.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static final class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private int mOffscreenPageLimit = 1;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mFirstLayout = true;
    private boolean mPopulating;
    private ValueAnimator mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private boolean mIsBeingDragged;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private long mDownTime;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            mFirstLayout = true;
            populate();
            requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (!always && mCurItem == item && !mItems.isEmpty()) {
            return;
        }
        boolean dispatchSelected = mCurItem != item;
        mCurItem = item;
        populate();
        if (dispatchSelected) {
            for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                l.onPageSelected(item);
            }
        }
        int destX = getClientWidth() * item;
        if (mFirstLayout) {
            requestLayout();
        } else if (smoothScroll && destX != getScrollX()) {
            smoothScrollTo(destX);
        } else {
            stopScroller();
            scrollTo(destX, 0);
            pageScrolled(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void smoothScrollTo(int destX) {
        stopScroller();
        setScrollState(SCROLL_STATE_SETTLING);
        int width = Math.max(1, getClientWidth());
        int duration = Math.min(600, 100 + 300 * Math.abs(destX - getScrollX()) / width);
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), destX);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            int x = (Integer) a.getAnimatedValue();
            scrollTo(x, 0);
            pageScrolled(x);
        });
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
                    scrollTo(destX, 0);
                    pageScrolled(destX);
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        mScroller = animator;
        animator.start();
    }

    private void stopScroller() {
        if (mScroller != null) {
            ValueAnimator a = mScroller;
            mScroller = null;
            a.cancel();
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrollStateChanged(state);
        }
    }

    private void pageScrolled(int xpos) {
        int width = getClientWidth();
        if (width <= 0 || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int position = Math.max(0, xpos / width);
        int offsetPixels = xpos - position * width;
        float offset = (float) offsetPixels / width;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Creates the pages within the offscreen limit around the current one, drops the others. */
    void populate() {
        if (mAdapter == null || mPopulating) {
            return;
        }
        mPopulating = true;
        try {
            // The library throws IllegalStateException when the adapter count changed without
            // notifyDataSetChanged; this stub has no such check and simply uses the new count.
            int count = mAdapter.getCount();
            mAdapter.startUpdate(this);
            int start = Math.max(0, mCurItem - mOffscreenPageLimit);
            int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
            for (int i = mItems.size() - 1; i >= 0; i--) {
                ItemInfo ii = mItems.get(i);
                if (ii.position < start || ii.position > end) {
                    mItems.remove(i);
                    mAdapter.destroyItem(this, ii.position, ii.object);
                }
            }
            for (int pos = start; pos <= end; pos++) {
                if (infoForPosition(pos) == null) {
                    ItemInfo ii = new ItemInfo();
                    ii.position = pos;
                    ii.object = mAdapter.instantiateItem(this, pos);
                    int index = 0;
                    while (index < mItems.size() && mItems.get(index).position < pos) {
                        index++;
                    }
                    mItems.add(index, ii);
                }
            }
            ItemInfo cur = infoForPosition(mCurItem);
            if (cur != null) {
                mAdapter.setPrimaryItem(this, mCurItem, cur.object);
            }
            mAdapter.finishUpdate(this);
        } finally {
            mPopulating = false;
        }
        requestLayout();
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        boolean changed = false;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED && ii.position < count) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE || newPos == PagerAdapter.POSITION_UNCHANGED) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                ii.position = newPos;
            }
            changed = true;
        }
        mAdapter.finishUpdate(this);
        int newCur = Math.max(0, Math.min(mCurItem, count - 1));
        if (newCur != mCurItem && count > 0) {
            setCurrentItemInternal(newCur, false, true);
        } else {
            populate();
        }
        if (changed) {
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int ws = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            stopScroller();
            scrollTo(getClientWidth() * mCurItem, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || mAdapter == null) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                int left = getPaddingLeft() + width * ii.position;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (mFirstLayout && mAdapter != null && width > 0) {
            mFirstLayout = false;
            int destX = width * mCurItem;
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroller();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            mIsBeingDragged = mScrollState == SCROLL_STATE_SETTLING;
            if (mIsBeingDragged) {
                stopScroller();
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            checkStartDrag(ev);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroller();
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    endDrag(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setCurrentItemInternal(mCurItem, true, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mInitialMotionX = mLastMotionX = ev.getX();
        mInitialMotionY = ev.getY();
        mDownTime = ev.getEventTime();
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mInitialMotionX;
        float dy = ev.getY() - mInitialMotionY;
        // Before starting a drag, the library lets a child that can scroll horizontally in that
        // direction take the gesture; this stub ignores child scrolling.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mIsBeingDragged = true;
            mLastMotionX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    private void performDrag(float x) {
        float delta = mLastMotionX - x;
        mLastMotionX = x;
        int width = getClientWidth();
        int first = mItems.isEmpty() ? 0 : mItems.get(0).position;
        int last = mItems.isEmpty() ? 0 : mItems.get(mItems.size() - 1).position;
        int scrollX = Math.round(getScrollX() + delta);
        scrollX = Math.max(first * width, Math.min(last * width, scrollX));
        scrollTo(scrollX, 0);
        pageScrolled(scrollX);
    }

    private void endDrag(MotionEvent ev) {
        mIsBeingDragged = false;
        int width = Math.max(1, getClientWidth());
        int currentPage = getScrollX() / width;
        float pageOffset = (float) (getScrollX() - currentPage * width) / width;
        float totalDelta = ev.getX() - mInitialMotionX;
        long time = Math.max(1, ev.getEventTime() - mDownTime);
        // Velocity here is the average over the whole gesture from down to up, whereas the library
        // reads the latest velocity from a VelocityTracker.
        float velocity = totalDelta * 1000f / time;
        int target;
        if (Math.abs(totalDelta) > mTouchSlop * 2 && Math.abs(velocity) > mMinFlingVelocity * 4) {
            target = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            float truncator = currentPage >= mCurItem ? 0.4f : 0.6f;
            target = currentPage + (int) (pageOffset + truncator);
        }
        setCurrentItemInternal(target, true, true);
    }
}
