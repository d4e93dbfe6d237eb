/*
 * PagerAdapter that keeps page fragments in the FragmentManager, attaching and detaching them
 * rather than recreating them. instantiateItem and destroyItem queue work into one shared
 * transaction, which finishUpdate commits synchronously and then drops, so each pager update is
 * one batch. The adapter also tracks the primary fragment to switch menu visibility and
 * user-visible hints.
 */
package com.zaldelia.lib.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class BaseFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager fragmentManager;

    BaseFragmentPagerAdapter(FragmentManager fragmentManager){
        this.fragmentManager=fragmentManager;
    }

    /**
     * Example: container id 42 and item id 3 give "android:switcher:42:3".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Open transaction shared across one pager update; null between updates.
     */
    private FragmentTransaction transaction = null;

    private Fragment currentPrimary = null;

    @Override
    @SuppressLint("CommitTransaction")
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // 取得 Fragment
        final long itemId = getItemId(position);
        final PagerItem<T> item = getItem(position);
        String tag = item.getTitle();
        // An empty title is replaced by the generated tag and written back, so getPageTitle later
        // returns that tag.
        if (TextUtils.isEmpty(tag)){
            tag = makeFragmentName(container.getId(), itemId);
            item.setTitle(tag);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // 如果已经存在的话则直接使用
            transaction.attach(fragment);
        } else {
            // 如果不存在的话则添加条目中的 Fragment
            fragment=item.getFragment();
            transaction.add(container.getId(), fragment, tag);
        }

        // Pages other than the current primary start hidden from menus and user hints until
        // setPrimaryItem picks them.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching instead of removing keeps the fragment in the manager, so instantiateItem can
        // find it by tag and reattach it.
        transaction.detach((Fragment) object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every generated tag and is the add target, so a pager
        // without an id is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }


    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commit failures are passed on to the caller
            try {
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                // Clearing it first means the next update opens a fresh transaction instead of
                // reusing the failed one.
                transaction = null;
                throw e;
            }
            transaction = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    public abstract PagerItem<T> getItem(int position);

    @Override
    public CharSequence getPageTitle(int position) {
        return getItem(position).getTitle();
    }

    /**
     * Ids equal positions, so a generated tag is tied to a slot index rather than to the fragment
     * in it.
     */
    private long getItemId(int position) {
        return position;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
