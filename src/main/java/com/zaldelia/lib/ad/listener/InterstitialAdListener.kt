package com.zaldelia.lib.ad.listener

/**
 * @title 插屏广告事件监听器
 */
class InterstitialAdListener : BaseAdListener() {
}
