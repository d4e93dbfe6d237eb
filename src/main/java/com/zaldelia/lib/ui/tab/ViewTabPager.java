/*
 * Compound view that inflates a layout holding a TabLayout and a TabPager, shows it at full size,
 * and drives the pager with a ListPagerAdapter over its own item list. Callers add pages with
 * addItem and style tabs through setters. The TabLayout follows the pager through
 * setupWithViewPager and a page-change listener, while its selection events recolor tab views and
 * are passed to an optional TabCustomViewListener. The hosting context must be a FragmentActivity,
 * whose support FragmentManager owns the page fragments.
 */
package com.zaldelia.lib.ui.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.fragment.ListPagerAdapter;
import com.zaldelia.lib.ui.fragment.PagerItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ViewTabPager extends LinearLayout {

    private TabCustomViewListener tabSelectionListener;
    private List<View> customViews;
    private FragmentManager fragmentManager;
    private View rootView;
    private Context context;

    private int msgResId;
    /**
     * Last badge visibility for each tab index, used by setMsgState to skip repeated calls.
     */
    private Map<Integer, Boolean> msgStates;

    private TabLayout tabLayout;
    private TabPager viewPager;
    private List<PagerItem<Fragment>> fragmentItems;
    private List<String> titles;
    private List<Integer> itemIds;
    private ListPagerAdapter<Fragment> adapter;

    private float fontSize;

    /**
     * -1 means unset; tab text is recolored only when both colors are set.
     */
    private int selectedColor;
    private int unselectedColor;

    private int itemImageWidth;
    private int itemImageHeight;
    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selectedColor = -1;
        this.unselectedColor = -1;
        this.fontSize = 0;
        this.itemImageWidth = -1;
        this.itemImageHeight = -1;
        this.msgResId = -1;
        init(context);
    }

    private void initLists() {
        this.fragmentItems = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.itemIds = new ArrayList<>();
        this.msgStates = new Hashtable<>();
        this.customViews = new ArrayList<>();
    }
    private void setupTabListeners() {
        // Keeps the tab indicator in step with swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabSelectionListener != null) {
                    tabSelectionListener.onTabReselected(tab.getCustomView());
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab views are restyled here only while the customViews list is empty.
                if (customViews.size() == 0) {
                    updateTabView(tab,true);
                }
                if (tabSelectionListener != null) {
                    tabSelectionListener.onTabSelected(tab.getCustomView());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (customViews.size() == 0) {
                    updateTabView(tab,false);
                }
                if (tabSelectionListener != null) {
                    tabSelectionListener.onTabUnselected(tab.getCustomView());
                }
            }
        });
    }

    /**
     * Views come from rootView, so init must inflate and attach it first; the adapter gets the
     * live fragmentItems list, which initLists must already have created.
     */
    private void initViews() {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        adapter = new ListPagerAdapter(fragmentManager,fragmentItems);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void updateTabView(TabLayout.Tab tab,boolean isSelected) {
        View tabView = tab.getCustomView();
        // Tabs without a custom view are left as they are.
        if (tabView != null) {
            TextView tabText = tabView.findViewById(R.id.tv_tab);
            ImageView tabIcon = tabView.findViewById(R.id.iv_tab);

            // The icon shows selection only through its selected state.
            tabIcon.setSelected(isSelected);

            if (selectedColor != -1 && unselectedColor != -1) {
                tabText.setTextColor(isSelected?selectedColor:unselectedColor);
            }
        }
    }
    @SuppressLint("InflateParams")
    private void init(Context context) {
        this.context = context;
        // The cast throws ClassCastException when the view is created in a context that is not a
        // FragmentActivity.
        this.fragmentManager=((FragmentActivity)this.context).getSupportFragmentManager();
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_pager, null, false);
        LinearLayout.LayoutParams parentParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView,parentParams);
        // Order matters: lists come before views because the adapter wraps fragmentItems, and
        // views come before listeners because the listeners need viewPager and tabLayout.
        initLists();
        initViews();
        setupTabListeners();
    }

    /**
     * The item goes into the list the adapter reads, and notifyDataSetChanged makes the pager and
     * the linked TabLayout pick up the new page.
     */
    public void addItem(String title, Fragment fragment) {
        PagerItem<Fragment> item = new PagerItem<>();
        item.setTitle(title);
        item.setFragment(fragment);
        fragmentItems.add(item);
        titles.add(title);
        adapter.notifyDataSetChanged();
    }

    public int getCurrentItem(){
        return viewPager.getCurrentItem();
    }

    public void setFontColor(int colorRes) {
        // Sets only the unselected color; while selectedColor is still -1, updateTabView does not
        // recolor the text.
        unselectedColor = ContextCompat.getColor(context, colorRes);
    }
    /**
     * 颜色资源
     */
    public void setFontColor(int unselectedColorRes, int selectedColorRes) {
        unselectedColor = ContextCompat.getColor(context, unselectedColorRes);
        selectedColor = ContextCompat.getColor(context, selectedColorRes);
    }


    /**
     * 单位为 DIP
     */
    public void setFontDipSize(float size) {
        fontSize = size;
    }


    public void setIsScroll(boolean isScroll) {
        viewPager.setIsScroll(isScroll);
    }

    public void setItemImageSize(int width, int height) {
        itemImageWidth = width;
        itemImageHeight = height;
    }

    public void setLineBackground(int colorRes) {
        rootView.findViewById(R.id.view_line).setBackgroundColor(ContextCompat.getColor(context,colorRes));
    }

    public void setMsgResId(int resId) {
        msgResId = resId;
    }

    public void setMsgState(int tabIndex, boolean show) {
        // Example: calling setMsgState(2, true) twice updates the badge once, because the second
        // call finds the stored true and returns.
        if (msgStates.containsKey(tabIndex) &&
                msgStates.get(tabIndex) == show) {
            return;
        }

        // The state is stored even when no tab exists yet at that index.
        msgStates.put(tabIndex, show);
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);

        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View msgIcon = customView.findViewById(R.id.iv_msg);
                // GONE rather than INVISIBLE lets the badge give up its space.
                msgIcon.setVisibility(show ? VISIBLE : GONE);
            }
        }

    }

    public void setOnTabSelectedListener(TabCustomViewListener listener) {
        tabSelectionListener = listener;
    }

    public void setTabItemHeight(int height) {
        // Replaces the TabLayout's layout params with full width and the given height in pixels.
        LinearLayout.LayoutParams parentParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        tabLayout.setLayoutParams(parentParams);
    }

    public void setTabLayoutBgColor(int colorRes) {
        tabLayout.setBackgroundColor(ContextCompat.getColor(context,colorRes));
    }
}
