/*
 * Exercises two list adapters in a Robolectric RecyclerView. One is a plain adapter whose reported
 * count is one more than its list. The other is a selector adapter that tracks one chosen row.
 * Both send user actions to a shared Clicks listener, which appends one text line per callback to
 * the events list, and each test ends by comparing that list with the expected sequence. show must
 * run before any findViewHolderForLayoutPosition call, because rows only exist once the looper has
 * idled through layout.
 */
package com.zaldelia.lib.ui.adapter.dholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldelia.lib.ui.imp.AdapterClickListener;
import com.zaldelia.lib.ui.imp.AdapterSelectorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {
    /**
     * Log of listener callbacks in the order they fire; JUnit builds a new test instance per test
     * method, so each test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Minimal holder that inflates the platform one-line text item, so itemView is a TextView the
     * tests can cast and read.
     */
    static class Holder extends BaseCompatHolder {
        Holder(Context context, ViewGroup parent) {
            super(context, parent, android.R.layout.simple_list_item_1);
        }
    }

    /**
     * A non-static inner class so it can write to the enclosing test's events; each entry encodes
     * the callback kind, the item and the position, e.g. "click b@1".
     */
    class Clicks implements AdapterSelectorListener<String> {
        @Override
        public void onItemClick(String item, int position) {
            events.add("click " + item + "@" + position);
        }

        @Override
        public void onItemLongClick(String item, int position) {
            events.add("long " + item + "@" + position);
        }

        @Override
        public void onUnKnowItemClick(int position) {
            events.add("unknown@" + position);
        }

        @Override
        public void onSelectChange(int newPos, int oldPos, String item) {
            // The old position is written first, so a first selection with nothing selected before
            // shows as "-1->2" in the test below.
            events.add("select " + item + " " + oldPos + "->" + newPos);
        }
    }

    /**
     * Adapter with click and long click turned on and a count padded by one, so its last row has
     * no backing item; the test expects a click on that row to reach onUnKnowItemClick instead of
     * onItemClick.
     */
    static class Labels extends BaseAdapter<String> {
        Labels(Context context, List<String> list, AdapterClickListener<String> listener) {
            super(context, list, listener);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getContext(), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, String item, int position) {
            ((TextView) viewHolder.itemView).setText(item);
        }

        @Override
        protected boolean hasClick() {
            return true;
        }

        @Override
        protected boolean hasLongClick() {
            return true;
        }

        @Override
        protected int getListCount() {
            // With the two items "a" and "b" this returns 3, and position 2 is one past the end of
            // the list.
            return super.getListCount() + 1;
        }
    }

    static class Choices extends BaseSelectorAdapter<String> {
        Choices(Context context, List<String> list, AdapterSelectorListener<String> listener) {
            super(context, list, listener);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getContext(), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, String item, int position) {
            super.onBindViewHolder(viewHolder, item, position);
            ((TextView) viewHolder.itemView).setText(item);
        }
    }

    /**
     * Puts the adapter in a vertical linear list inside a started Activity, then idles the main
     * looper so measure, layout and binding run; callers get a list whose view holders already
     * exist.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without this idle the layout pass would still be pending, and no holders could be found
        // by position.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void itemClicksAndLongClicksReachTheListenerWithTheirPosition() {
        // Used only as the adapter's context; the activity that hosts the list comes from show.
        Context context = Robolectric.buildActivity(Activity.class).get();
        RecyclerView list = show(new Labels(context, Arrays.asList("a", "b"), new Clicks()));
        // Three rows: the two items plus the padded row.
        assertEquals(3, list.getChildCount());
        TextView second = (TextView) list.findViewHolderForLayoutPosition(1).itemView;
        assertEquals("b", second.getText().toString());
        // The second row starts at or below the bottom of the first, which proves the rows were
        // stacked by a real layout pass.
        assertTrue(second.getTop() >= list.findViewHolderForLayoutPosition(0).itemView.getBottom());
        second.performClick();
        second.performLongClick();
        // Row 2 has no item, so the expected entry is "unknown@2" rather than a click that carries
        // an item.
        list.findViewHolderForLayoutPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("click b@1", "long b@1", "unknown@2"), events);
    }

    @Test
    public void theSelectorKeepsOneSelectedItem() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        Choices adapter = new Choices(context, Arrays.asList("a", "b", "c"), new Clicks());
        RecyclerView list = show(adapter);
        // Click c and then a: the first selection reports old position -1, the second reports
        // 2->0, and getSelectPosition follows the last click.
        list.findViewHolderForLayoutPosition(2).itemView.performClick();
        list.findViewHolderForLayoutPosition(0).itemView.performClick();
        assertEquals(0, adapter.getSelectPosition());
        assertEquals(Arrays.asList("select c -1->2", "select a 2->0"), events);
    }
}
