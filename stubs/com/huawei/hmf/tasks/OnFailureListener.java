// Stand-in for Huawei's hmf OnFailureListener (com.huawei.hmf.tasks).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
