/*
 * Shows the CollectEventInfo copy from EventCollectorFactory as a two-level browser. The outer
 * ExpandableListView lists events with their counts, and an expanded event shows one child row
 * that embeds a second ExpandableListView of that event's parameters, whose groups open onto their
 * values. Every adapter reads the same copied instance by position, going eventInfoList, then
 * parameterInfoList, then valueInfoList. The nested list gets no height from its content, so
 * getChildView sets it in dp through dpToPx and adjusts it as parameters open and close. onCreate
 * must find lisViewParent before initList attaches the outer adapter.
 */
package com.ixtafen.lib.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.event.info.CollectEventInfo;

/**
 * Lists collected events as an expandable list. Each event opens one row holding a nested list of
 * its parameters, and each parameter opens to its values.
 */
public class IIxtafenEventActivity extends AppCompatActivity {
    /**
     * The copy is taken once, when the activity object is built. All adapters read only this
     * instance.
     */
    private final CollectEventInfo collectEventInfo = EventCollectorFactory.getCollectEventInfo().copy();
    /**
     * A single outer adapter serves the whole screen; it is built with the field initializers, so
     * it already exists when initList attaches it.
     */
    private final EventListAdapter adapter = new EventListAdapter();

    /**
     * Holds the outer list of events; it is null until onCreate assigns it.
     */
    private ExpandableListView lisViewParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, or the findViewById calls below would return null.
        setContentView(R.layout.ixtafen_event_activity_layout);

        lisViewParent = findViewById(R.id.lisViewParent);
        // initList needs lisViewParent, so it runs only after the lookup above.
        initList();

        // Tapping the ivBlack view finishes the activity through onCloseClick.
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void initList() {
        lisViewParent.setAdapter(adapter);
        // In this class the outer adapter's data never changes after construction, so this is the
        // only refresh the outer list is sent.
        adapter.notifyDataSetChanged();
    }

    private class EventListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // An empty event list gives zero groups and an empty screen.
            return collectEventInfo.eventInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each event with parameters has one child row, which hosts the whole nested parameter list.
            return collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.isEmpty() ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectEventInfo.eventInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Because each event has one child, childPosition is always 0 here.
            return collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions, which stay tied to the same events only while the
            // copied lists are not modified.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids are claimed on the basis that positions keep mapping to the same items in
            // the unchanged copy.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            EventHolder holder;
            if(convertView == null) {
                // attachToRoot is false because the ExpandableListView adds the returned row
                // itself.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new EventHolder(convertView);
                // The holder is stored as the tag so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (EventHolder) convertView.getTag();
            }
            CollectEventInfo.EventInfo eventInfo = collectEventInfo.eventInfoList.get(groupPosition);
            holder.nameView.setText(eventInfo.name);
            // String.valueOf is needed because setText with an int would treat the count as a
            // string resource id.
            holder.numView.setText(String.valueOf(eventInfo.getNum()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored and a new view is inflated every time. This gives each nested
            // list an adapter bound to the current groupPosition; a recycled row would keep its
            // old eventIndex.
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.ixtafen_event_item_parameter_layout, parent, false);
            // The holder builds a ParameterListAdapter fixed to this groupPosition and attaches it
            // to the nested list.
            final ParameterListHolder holder = new ParameterListHolder(convertView, groupPosition);
            convertView.setTag(holder);

            final CollectEventInfo.ParameterInfo info = collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.get(childPosition);
            // The nested list starts at 60dp per parameter.
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    dpToPx(collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.size() * 60)
            );
            // For example, 3 parameters give 180dp, which is 360px at density 2.0.
            holder.listView.setLayoutParams(layoutParams);
            // Opening a parameter adds 60dp for each of its values; closing it takes them off again.
            holder.listView.setOnGroupExpandListener(p -> {
                // p is the parameter's position inside the nested list. The same layoutParams
                // object is mutated on every open, so heights add up: a parameter with 2 values
                // adds 120dp, 240px at density 2.0, on top of the starting 180dp.
                layoutParams.height += dpToPx(collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.get(p).valueInfoList.size() * 60);
                holder.listView.setLayoutParams(layoutParams);
            });
            holder.listView.setOnGroupCollapseListener(p -> {
                // The amount removed is computed exactly as on open, so an open followed by a
                // close brings the height back to the same pixel value despite rounding.
                layoutParams.height -= dpToPx(collectEventInfo.eventInfoList.get(groupPosition).parameterInfoList.get(p).valueInfoList.size() * 60);
                holder.listView.setLayoutParams(layoutParams);
            });
            // Asks the nested list to redraw from its freshly built adapter.
            holder.adapter.notifyDataSetChanged();
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows only host the nested list and cannot be selected.
            return false;
        }

        private class EventHolder {

            public TextView nameView;
            public TextView numView;

            private EventHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
            }
        }

        private class ParameterListHolder {
            /**
             * Bound to a single event index for the holder's lifetime.
             */
            private ParameterListAdapter adapter;
            private ExpandableListView listView;

            private ParameterListHolder(View view, int eventIndex) {
                listView = view.findViewById(R.id.listView);
                adapter = new ParameterListAdapter(eventIndex);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Adapter for the nested list. Groups are the parameters of one event, and children are that
     * parameter's values.
     */
    private class ParameterListAdapter extends BaseExpandableListAdapter {
        /**
         * Fixed for the adapter's lifetime; every lookup below starts at
         * eventInfoList.get(eventIndex).
         */
        private final int eventIndex;

        public ParameterListAdapter(int eventIndex) {
            this.eventIndex = eventIndex;
        }

        @Override
        public int getGroupCount() {
            // Each parameter of the event becomes one group of the nested list.
            return collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // This value count is also the number of 60dp steps the outer expand listener adds
            // when the parameter opens.
            return collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .get(groupPosition)
                    .valueInfoList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .get(groupPosition)
                    .valueInfoList
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Like the outer adapter, ids are positions inside lists that this class does not
            // modify.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParameterHolder holder;
            if(convertView == null) {
                // Parameter rows reuse the event row layout, so the holder looks up the same
                // tvName and tvNum ids.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new ParameterHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ParameterHolder) convertView.getTag();
            }
            CollectEventInfo.ParameterInfo parameterInfo = collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .get(groupPosition);
            holder.nameView.setText(parameterInfo.name);
            // The count is turned into text for the same reason as in the event rows.
            holder.numView.setText(String.valueOf(parameterInfo.getNum()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ValueHolder holder;
            // Recycled rows are fully rebound below, so the holder stores no position.
            if(convertView == null) {
                // Values use their own row layout, which must also define tvName and tvNum for
                // ValueHolder.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_value_layout, parent, false);
                holder = new ValueHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ValueHolder) convertView.getTag();
            }

            CollectEventInfo.ValueInfo valueInfo = collectEventInfo
                    .eventInfoList
                    .get(eventIndex)
                    .parameterInfoList
                    .get(groupPosition)
                    .valueInfoList
                    .get(childPosition);

            holder.nameView.setText(valueInfo.name);
            // Shows the value's count as text rather than as a resource id.
            holder.numView.setText(String.valueOf(valueInfo.getNum()));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Value rows are display only.
            return false;
        }

        private class ParameterHolder {

            public TextView nameView;
            public TextView numView;

            private ParameterHolder(View view) {
                // Because these rows are inflated from the event layout, the ids match those used
                // by EventHolder.
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
            }
        }

        private class ValueHolder {
            public TextView nameView;
            public TextView numView;

            private ValueHolder(View view) {
                // Fails with a null TextView on bind if the value layout lacks either id.
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 60dp at density 2.625 is 157.5, plus 0.5 gives
     * 158px.
     */
    public int dpToPx(float dpValue) {
        // Density is the ratio of pixels to dp, for example 1.0 at the baseline screen and 2.0 on
        // a double-density screen.
        final float scale = getResources().getDisplayMetrics().density;
        // The int cast truncates, so adding 0.5 first rounds positive values; 30dp at density 1.5
        // is 45.0, plus 0.5 gives 45px.
        return (int) (dpValue * scale + 0.5f);
    }
}
