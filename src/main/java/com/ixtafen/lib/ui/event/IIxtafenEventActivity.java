/*
 * Shows the events collected by EventTracker as a two-level expandable list and marks each one
 * against the rule map from EventConfigLoader. Each event group has one child: a nested
 * ExpandableListView whose ParameterAdapter lists that event's parameters as groups and their
 * values as children. Both adapters read collectedInfo, a copy taken once when the activity object
 * is built. onCreate loads the rule map before attaching the outer adapter. The nested list's
 * height is set by hand and grows or shrinks as its parameters open and close.
 */
package com.ixtafen.lib.ui.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.CollectEventInfo;

import java.util.HashMap;
import java.util.Map;

public class IIxtafenEventActivity extends AppCompatActivity {

    /**
     * Pairs one nested list with its own ParameterAdapter for a single event, identified by its
     * index in collectedInfo.eventInfoList.
     */
    private class ParameterHolder {

        private ExpandableListView listView;

        private ParameterAdapter adapter;

        private ParameterHolder(View view, int eventIndex) {
            listView = view.findViewById(R.id.listView);
            adapter = new ParameterAdapter(eventIndex);
            listView.setAdapter(adapter);
        }
    }

    /**
     * This is an inner class so it can read the activity's collectedInfo. Groups are the
     * parameters of one event, and children are the values of each parameter.
     */
    private class ParameterAdapter extends BaseExpandableListAdapter {

        /**
         * Index into collectedInfo.eventInfoList. Every count and lookup in this adapter goes
         * through it, so one adapter serves exactly one event.
         */
        private final int eventIndex;

        private class ParameterViewHolder {

            public TextView nameView;

            public TextView numView;

            private ParameterViewHolder (View view) {
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
            }

        }

        private class ValueViewHolder {

            public TextView nameView;

            public TextView numView;

            private ValueViewHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
            }
        }

        public ParameterAdapter(int eventIndex) {
            this.eventIndex = eventIndex;
        }

        @Override
        public int getGroupCount() {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
            ParameterViewHolder holder;
            // Standard view reuse: a new row stores its holder as the view tag, and a recycled row
            // hands it back, so findViewById runs once per row view.
            if (convertView == null) {
                // Parameter rows reuse the event row layout. Only tvName and tvNum are filled,
                // with the parameter name and its getNum() count.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new ParameterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ParameterViewHolder) convertView.getTag();
            }
            CollectEventInfo.ParameterInfo parameterInfo = collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition);
            holder.nameView.setText(parameterInfo.name);
            holder.numView.setText(String.valueOf(parameterInfo.getNum()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ValueViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_value_layout, parent, false);
                holder = new ValueViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ValueViewHolder) convertView.getTag();
            }
            // Children index the valueInfoList of the parameter at groupPosition, within the event
            // at eventIndex.
            CollectEventInfo.ValueInfo valueInfo = collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.get(childPosition);
            holder.nameView.setText(valueInfo.name);
            holder.numView.setText(String.valueOf(valueInfo.getNum()));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Outer list: one group per collected event, and each group has a single child that hosts the
     * nested parameter list.
     */
    private class EventAdapter extends BaseExpandableListAdapter {

        private class EventViewHolder {

            public TextView nameView;

            public TextView numView;

            public TextView stateView;

            private EventViewHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                numView = view.findViewById(R.id.tvNum);
                stateView = view.findViewById(R.id.tvState);
            }
        }

        @Override
        public int getGroupCount() {
            return collectedInfo.eventInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // There is always exactly one child, the nested list built in getChildView, however
            // many parameters the event has.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectedInfo.eventInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // With the single child, childPosition is 0, so this returns the event's first
            // parameter.
            return collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
            EventViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new EventViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EventViewHolder) convertView.getTag();
            }
            CollectEventInfo.EventInfo eventInfo = collectedInfo.eventInfoList.get(groupPosition);
            holder.nameView.setText(eventInfo.name);
            holder.numView.setText(String.valueOf(eventInfo.getNum()));
            // The state label is set on every bind because rows are recycled between events.
            holder.stateView.setVisibility(View.VISIBLE);
            // An event found in the rule map starts as passed. An event missing from the map gets
            // the unknown-event label in the empty colour.
            if (passedEvents.containsKey(eventInfo.name)) {
                holder.stateView.setText("通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_success));

                // A known event fails as soon as one required parameter was never collected
                EventRule eventRule = passedEvents.get(eventInfo.name);
                // get returns null when the map holds a null value for this name. In that case the
                // event stays marked as passed.
                if (eventRule != null) {
                    // For example, with required parameters a and b and collected parameters a and
                    // c, a is found but b is not. The label switches to fail, and the break stops
                    // at that first miss.
                    for (String p : eventRule.requiredParams) {
                        boolean passed = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (parameterInfo.name.equals(p)) {
                                passed = true;
                                break;
                            }
                        }
                        if (!passed) {
                            holder.stateView.setText("不通过");
                            holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
                            break;
                        }
                    }
                }

            } else {
                holder.stateView.setText("未知埋点");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_empty));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is inflated each time. Each child therefore
            // gets its own nested list, adapter and listeners, tied to this groupPosition.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_parameter_layout, parent, false);
            ParameterHolder holder = new ParameterHolder(convertView, groupPosition);
            convertView.setTag(holder);
            // The nested list starts at 60dp per parameter plus 60dp. For example, 3
            // parameters give 240dp before the conversion to pixels.
            int maxCount = collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.size();
            // LayoutParams take pixels, so the dp height goes through dpToPx first.
            ViewGroup.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(maxCount * 60 + 60));
            holder.listView.setLayoutParams(layoutParams);
            // Opening a parameter adds 60dp for each of its values; closing it takes them off again.
            holder.listView.setOnGroupExpandListener(p -> {
                // The same layoutParams object is changed in place and set again so the new height
                // takes effect. For example, a parameter with 2 values at density 2.0 adds
                // dpToPx(120) = 240px, and collapsing it subtracts the same 240px.
                layoutParams.height += dpToPx(collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.get(p).valueInfoList.size() * 60);
                holder.listView.setLayoutParams(layoutParams);
            });
            holder.listView.setOnGroupCollapseListener(p -> {
                layoutParams.height -= dpToPx(collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.get(p).valueInfoList.size() * 60);
                holder.listView.setLayoutParams(layoutParams);
            });
            // Notifies the new adapter so the nested list draws this event's parameters.
            holder.adapter.notifyDataSetChanged();
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * A single outer adapter for the activity's lifetime; refreshList sets it on the list.
     */
    private final EventAdapter adapter = new EventAdapter();
    private ExpandableListView expandableList;
    /**
     * Starts empty and is replaced in onCreate. Its keys are event names, matched by equality
     * against the names of collected events.
     */
    private Map<String, EventRule> passedEvents = new HashMap<>();
    /**
     * Obtained with copy() at construction. Every position in both adapters indexes this object,
     * not EventTracker's live info.
     */
    private final CollectEventInfo collectedInfo = EventTracker.getCollectInfo().copy();

    private void refreshList() {
        // The adapter is attached here, after passedEvents has been set, so the first group binds
        // check against the loaded rules.
        expandableList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    public int dpToPx(float dp){
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 1dp at density 2.625 gives 3.125, which truncates to 3 rather than 2.
        return (int) (dp * density + 0.5F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_event_activity_layout);

        expandableList = findViewById(R.id.lisViewParent);
        // loadEvents runs before getEventMap, and both run before refreshList, so group rows never
        // bind against the initial empty map.
        EventConfigLoader.loadEvents(this);
        passedEvents = EventConfigLoader.getEventMap();
        refreshList();

        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);


    }
}
