package com.zaldelia.lib.ad.ui;

import android.os.Bundle;
import android.view.View;

import com.zaldelia.lib.ui.activity.BaseCompatActivity;

/**
 * BaseCompatActivity under the hooks its pages use: the layout from getLayoutId and initView come
 * before the rest of initData, then initListener; clicks on the views named in setOnClickIds reach
 * onViewClick (fast repeats filtered).
 */
public abstract class EWDefaultActivity extends BaseCompatActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initView();
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void onViewClick(View v) {
    }

    @Override
    protected void bindListeners() {
        initListener();
    }

    @Override
    protected void onSingleClick(View v) {
        onViewClick(v);
    }

    protected void setOnClickIds(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }
}
