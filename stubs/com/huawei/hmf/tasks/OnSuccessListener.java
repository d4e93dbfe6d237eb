// Stand-in for Huawei's hmf OnSuccessListener (com.huawei.hmf.tasks).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
