/*
 * FragmentActivity base with the same creation flow as the AppCompat variant. It applies an
 * optional open animation before super.onCreate, then either finishes at once or runs initData,
 * initViews, bindListeners, onAfterCreate and onReady in order. It also filters fast repeat clicks
 * before onSingleClick.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaldelia.utils.ClickUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{

    protected final String className=getClass().getName();
    protected Context context;

    @Override
    public void finish() {
        super.finish();
        int[] anim = getFinishAnimation();
        // A pair of -1 values skips the override; otherwise both ids go to
        // overridePendingTransition after super.finish.
        if (anim[0]!=-1 || anim[1]!=-1){
            overridePendingTransition(anim[0],anim[1]);
        }
    }

    @Override
    public void onClick(View view) {
        // ClickUtils judges fast repeats per view id; only the other clicks reach onSingleClick.
        if (!ClickUtils.isFastClick(view.getId())){
            onSingleClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int[] anim = getCreateAnimation();
        if (anim[0]!=-1 || anim[1]!=-1){
            overridePendingTransition(anim[0],anim[1]);
        }

        super.onCreate(savedInstanceState);
        context = this;
        // Returning true here skips every setup hook, including onReady.
        if (shouldFinishOnCreate()){
            finish();
        }else {
            initData(savedInstanceState);
            initViews();
            bindListeners();
            onAfterCreate(savedInstanceState);
            onReady();
        }
    }

    /**
     * The id must resolve in the current layout, because setClickListener uses the view without a
     * null check.
     */
    protected void setClickListenerById(int id){
        View view = findViewById(id);
        setClickListener(view);
    }

    protected void setClickListener(View view){
        view.setOnClickListener(this);
    }

    protected void initData(Bundle savedInstanceState){}

    protected void initViews(){}

    protected void bindListeners(){}

    protected void onAfterCreate(Bundle savedInstanceState){}

    protected void onReady(){}

    protected void onSingleClick(View v){}

    /**
     * 是否在{@code onCreate}的时候就结束Activity
     */
    protected boolean shouldFinishOnCreate(){
        return false;
    }

    protected int[] getFinishAnimation(){
        return new int[]{-1,-1};
    }

    /**
     * The default {-1,-1} means no custom open animation.
     */
    protected int[] getCreateAnimation(){
        return new int[]{-1,-1};
    }

}
