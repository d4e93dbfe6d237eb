/*
 * Shows every A/B test from IxtafenABTest in a list and lets each parameter be edited. A parameter
 * tap opens a single reused edit dialog. Confirming writes the new value through ABTestBridge,
 * updates the matching entry in the local list and refreshes that row, whose holder then rebuilds
 * its parameter list. Destroying the activity dismisses the dialog.
 */
package com.ixtafen.lib.ui.config;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.ABTestBridge;
import com.ixtafen.lib.config.IxtafenABTest;
import com.ixtafen.lib.config.abtest.info.ABParameterInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;

import java.util.ArrayList;
import java.util.List;

public class IABTestActivity extends AppCompatActivity {
    private final List<ABValueInfo> abValues = new ArrayList<>();
    private final ABValueAdapter adapter = new ABValueAdapter(abValues);
    private ABTestEditDialog dialog;

    private synchronized void showEditDialog(int index, ABValueInfo valueInfo, ABParameterInfo parameterInfo) {
        if (dialog == null) dialog = new ABTestEditDialog(this);
        // The listener is replaced on each tap, so a confirm saves to the test and key that opened
        // the dialog most recently.
        dialog.setListener((data) -> saveParameter(valueInfo, parameterInfo, index, data));
        dialog.showWithValue(parameterInfo.value);
    }

    private void saveParameter(ABValueInfo valueInfo, ABParameterInfo parameterInfo, int index, String newValue) {
        ABTestBridge.setTestValue(valueInfo.name, parameterInfo.key, newValue);
        // The local map is updated too, so the rebound row shows the new value without reloading
        // the tests.
        abValues.get(index).parameterMap.put(parameterInfo.key, newValue);
        adapter.notifyItemChanged(index);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abtest_main_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnValueClickListener(this::showEditDialog);
        abValues.addAll(IxtafenABTest.getAllTest());
        // The items are added after the adapter is attached, so this insertion notification is
        // what makes them appear.
        adapter.notifyItemRangeInserted(0, abValues.size());
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
