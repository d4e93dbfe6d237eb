/*
 * Open base for ad classes whose initialization-complete hook does nothing unless overridden.
 */
package com.zaldelia.lib.ad.base

/**
 * @title 广告基类
 */
open class AdBase {
    open fun onInitializationComplete() {}

}
