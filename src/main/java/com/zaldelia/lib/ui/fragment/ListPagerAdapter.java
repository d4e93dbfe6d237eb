/*
 * Serves pages from a caller-supplied list held by reference, so items added to that list appear
 * once notifyDataSetChanged is called.
 */
package com.zaldelia.lib.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ListPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<T>{

    private List<PagerItem<T>> items;

    public ListPagerAdapter(FragmentManager fragmentManager,List<PagerItem<T>> items) {
        super(fragmentManager);
        this.items=items;
    }

    /**
     * Positions past the end of the list throw from List.get.
     */
    @Override
    public PagerItem<T> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
