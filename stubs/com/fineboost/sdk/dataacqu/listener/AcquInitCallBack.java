// Stand-in for the Yifan data SDK's init callback (vendor SDK, not served here).
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String error);
}
