/*
 * Activity base that, after the parent's initData runs, inflates the layout resource each subclass
 * returns from getLayoutId.
 */
package com.zaldelia.lib.ui.activity

import android.os.Bundle

import androidx.annotation.LayoutRes

/**
 * @description 自动添加布局文件Activity
 */
abstract class BaseCompatActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setContentView(getLayoutId())
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
}
