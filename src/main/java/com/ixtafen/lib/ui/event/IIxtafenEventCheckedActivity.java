/*
 * Checks collected events against a rule file bundled in the app's assets and lists each rule with
 * a pass or fail state. onCreate attaches an empty adapter and then calls loadRules. loadRules
 * reads an app id from manifest meta-data and opens the asset named after it. It parses the listed
 * events and their required parameters into eventRules, then marks each rule against
 * EventTracker's current collected info. The adapter reads eventRules directly and is told about
 * the inserted range only after loadRules returns.
 */
package com.ixtafen.lib.ui.event;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.CollectEventInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IIxtafenEventCheckedActivity extends AppCompatActivity {

    /**
     * This is an inner class so binding can read the activity's eventRules list and resources.
     */
    private class CheckedAdapter extends RecyclerView.Adapter<CheckedAdapter.CheckedViewHolder> {

        private class CheckedViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public TextView stateView;

            public CheckedViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                stateView = itemView.findViewById(R.id.tvState);
            }
        }

        @NonNull
        @Override
        public CheckedAdapter.CheckedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_checked_item_layout, parent, false);
            return new CheckedViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CheckedAdapter.CheckedViewHolder holder, int position) {
            // Each row shows one rule. Its state comes only from the passed flag that loadRules
            // sets.
            EventRule eventRule = eventRules.get(position);

            holder.titleView.setText(eventRule.eventName);

            if (eventRule.passed) {
                holder.stateView.setText("通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_success));
            } else {
                holder.stateView.setText("不通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
            }
        }

        @Override
        public int getItemCount() {
            return eventRules.size();
        }
    }

    private final List<EventRule> eventRules = new ArrayList<>();
    private final CheckedAdapter adapter = new CheckedAdapter();

    /**
     * Reads the stream to its end in 4096-byte chunks and returns null if a read throws. The input
     * stream is not closed here; the caller closes it.
     */
    public static byte[] readAll(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                // Only -1 ends the loop. Each positive count writes exactly that many bytes from
                // the front of the buffer.
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }

            return output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, because the success path returns inside the try.
        return null;
    }

    public static String readText(InputStream input) {
        byte[] bytes = readAll(input);
        // Decodes the bytes as UTF-8. A null from readAll passes through as null.
        if (bytes != null) return new String(bytes, StandardCharsets.UTF_8);
        return null;
    }

    private void loadRules() {
        String appId = readAppId();
        // Without an app id, the method returns before clearing eventRules and before the pass
        // check, so the list keeps its current contents (empty on the first call).
        if (appId == null || appId.isEmpty()) {
            return;
        }
        eventRules.clear();

        // The asset name is the app id plus .json, so an id of abc opens abc.json. The
        // try-with-resources closes the stream, and a missing asset ends in the IOException branch
        // with no rules.
        try (InputStream assetInput = getAssets().open(appId + ".json")) {

            String json = readText(assetInput);
            if (json != null && !json.isEmpty()) {
                JSONObject rootJsonObject = new JSONObject(json);
                // These getters throw JSONException when a key is missing or cannot be converted,
                // which stops the parse. Their values are not kept.
                rootJsonObject.getString("version");
                rootJsonObject.getLong("create_time");
                rootJsonObject.getString("app_id");
                JSONObject dataObject = rootJsonObject.getJSONObject("data");
                dataObject.optJSONObject("user_custom_prop");
                JSONArray customEventArray = dataObject.optJSONArray("custom_event");
                // Rules are built only when both custom_event and custom_prop are present. An
                // event with no custom_prop entry still gets a rule, with no required parameters.
                if (customEventArray != null) {
                    JSONObject customPropObject = dataObject.optJSONObject("custom_prop");
                    if (customPropObject != null) {
                        for (int i = 0, n = customEventArray.length(); i < n; i++) {
                            String eventName = customEventArray.getString(i);
                            EventRule eventRule = new EventRule();
                            eventRule.eventName = eventName;
                            if (customPropObject.has(eventName)) {
                                JSONArray propArray = customPropObject.optJSONArray(eventName);
                                if (propArray != null) {
                                    for (int j = 0, m = propArray.length(); j < m; j++) {
                                        JSONObject propObject = propArray.optJSONObject(j);
                                        if (propObject != null) {
                                            // optString returns an empty string when f_en is
                                            // missing. Empty names are skipped, so such entries
                                            // add no requirement.
                                            String fEn = propObject.optString("f_en");
                                            if (!fEn.isEmpty()) {
                                                eventRule.requiredParams.add(fEn);
                                            }
                                        }

                                    }
                                }
                            }
                            // Rules are added one at a time, so a JSONException partway through
                            // leaves the earlier rules in the list.
                            eventRules.add(eventRule);
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // A rule passes when a collected event of the same name carries every required parameter
        for (EventRule eventRule : eventRules) {
            // The check uses EventTracker's live collected info, not a copy. Each collected event
            // with the rule's name resets passed to true before checking, so when several events
            // share that name the last one decides. A rule whose name never appears stays false.
            for (CollectEventInfo.EventInfo eventInfo : EventTracker.getCollectInfo().eventInfoList) {
                outTest:
                if (eventRule.eventName.equals(eventInfo.name)) {
                    eventRule.passed = true;
                    for (String p : eventRule.requiredParams) {
                        boolean passed = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (p.equals(parameterInfo.name)) {
                                passed = true;
                                break;
                            }
                        }
                        if (!passed) {
                            eventRule.passed = false;
                            // The labelled break leaves the whole if for this event, so the
                            // remaining required parameters are skipped once one is missing.
                            break outTest;
                        }
                    }
                }
            }
        }
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private String readAppId() {
        try {
            // Returns null when the package lookup fails, when the app has no meta-data, or when
            // the EAS_APP_ID key is absent.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    if (metaData.containsKey("EAS_APP_ID")) {
                        return metaData.getString("EAS_APP_ID");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_event_checked_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);

        loadRules();
        // The adapter was attached while eventRules was empty. This range insert tells it about
        // every rule that loadRules added.
        adapter.notifyItemRangeInserted(0, eventRules.size());
    }
}
