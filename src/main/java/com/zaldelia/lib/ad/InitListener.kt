/*
 * Receives the YFDataAgent init result and ignores both outcomes.
 */
package com.zaldelia.lib.ad

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

class InitListener : AcquInitCallBack {
    override fun onInitSuccess() {
    }

    override fun onInitFailed(error: String?) {
    }
}
