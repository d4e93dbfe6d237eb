/*
 * Rewarded-ad listener that adds empty handlers for video start, completion and user reward on top
 * of the inherited no-op callbacks; no reward is granted here.
 */
package com.zaldelia.lib.ad.listener

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

/**
 * @title reward广告事件监听器
 */
class RewardedAdListener : BaseAdListener(), MaxRewardedAdListener {
    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
    }
}
