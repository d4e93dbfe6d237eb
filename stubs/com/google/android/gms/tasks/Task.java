// Stand-in for Play services tasks (com.google.android.gms:play-services-tasks, not served here):
// only the members the project calls. The stand-ins finish their work at once, so a Task is
// created already complete and a listener added to it is called straight away.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
