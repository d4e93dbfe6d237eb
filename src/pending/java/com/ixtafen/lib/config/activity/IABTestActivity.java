/*
 * Lists every A/B test returned by IxtafenABTest.getAllTest() and lets a tapped parameter be
 * edited in a dialog. A tap passes the row position, test and parameter to
 * showEditParameterDialog. Saving writes the value through ABTestStore, puts it in the list
 * entry's parameterMap and refreshes that one row. The adapter and the list are wired up in the
 * constructor and filled in onCreate.
 */
package com.ixtafen.lib.config.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.IxtafenABTest;
import com.ixtafen.lib.config.R;
import com.ixtafen.lib.config.abtest.info.ABParameterInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.config.ABTestStore;

import java.util.ArrayList;
import java.util.List;

public class IABTestActivity extends AppCompatActivity {

    /**
     * Built in the constructor over abValueInfoList, so rows appear only once that list is filled
     * and the adapter is notified.
     */
    private final AdInfo2 itemAdapter;
    private final List<ABValueInfo> abValueInfoList = new ArrayList<>();
    /**
     * Created on first use, reused for later taps, and dismissed and cleared in onDestroy.
     */
    private EditDialog abTestEditDialog;

    public IABTestActivity() {
        itemAdapter = new AdInfo2(abValueInfoList);
    }

    private void closeActivity(View v) {
        finish();
    }

    private void updateParameter(ABValueInfo info, ABParameterInfo parameterInfo, int
            position, String value) {
        ABTestStore.saveParameter(info.name, parameterInfo.key, value);
        // The entry is looked up by position so the change lands in the list entry that row binds
        // to.
        ABValueInfo virtualInfo = abValueInfoList.get(position);
        virtualInfo.parameterMap.put(parameterInfo.key, value);
        itemAdapter.notifyItemChanged(position);
    }

    private synchronized void showEditParameterDialog(int position, ABValueInfo info,
                                                      ABParameterInfo parameterInfo) {
        if (abTestEditDialog == null) {
            abTestEditDialog = new EditDialog(this);
        }
        // The save listener is replaced on every open, so a save applies to the most recently
        // tapped parameter and position.
        abTestEditDialog.setOnSaveListener((s) -> {
            updateParameter(info, parameterInfo, position, s);
        });
        abTestEditDialog.setValue(parameterInfo.value);
        abTestEditDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abtest_main_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter.setOnItemClickListener((position, info, parameterInfo) -> {
            showEditParameterDialog(position, info, parameterInfo);
        });

        // Items are added after the adapter is attached, so the range insert from 0 announces all
        // of them; with no tests the range is empty.
        abValueInfoList.addAll(IxtafenABTest.getAllTest());
        itemAdapter.notifyItemRangeInserted(0, abValueInfoList.size());
        findViewById(R.id.ivBlack).setOnClickListener(v -> {
            closeActivity(v);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (abTestEditDialog != null) abTestEditDialog.dismiss();
        abTestEditDialog = null;
    }
}
