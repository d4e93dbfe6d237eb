/*
 * AppCompatActivity base that fixes the creation order for subclasses. It applies an optional open
 * animation, calls super.onCreate and records the context. It then either finishes at once or runs
 * the setup hooks initData, initViews, bindListeners, onAfterCreate and onReady in that order.
 * Clicks routed to this activity reach onSingleClick only when ClickUtils does not flag them as
 * fast repeats.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.utils.ClickUtils;

/**
 * 保留 {@link BaseFragmentActivity} 基于 {@link androidx.appcompat.app.AppCompatActivity} 的实现
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Runtime class name, so a subclass reports its own name.
     */
    protected final String className=getClass().getName();
    protected Context context;

    @Override
    public void finish() {
        super.finish();
        int[] anim = getFinishAnimation();
        // -1 in both slots keeps the default transition; the override runs after super.finish.
        if (anim[0]!=-1 || anim[1]!=-1){
            overridePendingTransition(anim[0],anim[1]);
        }
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isFastClick(view.getId())){
            onSingleClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, ahead of any hook.
        int[] anim = getCreateAnimation();
        if (anim[0]!=-1 || anim[1]!=-1){
            overridePendingTransition(anim[0],anim[1]);
        }

        super.onCreate(savedInstanceState);

        context = this;

        // When this returns true, none of the setup hooks run.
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

    /**
     * 关闭动画
     * @return anim[0]进入，anim[1]退出
     */
    protected int[] getFinishAnimation(){
        return new int[]{-1,-1};
    }

    /**
     * 创建动画
     * @return anim[0]进入，anim[1]退出
     */
    protected int[] getCreateAnimation(){
        return new int[]{-1,-1};
    }

}
