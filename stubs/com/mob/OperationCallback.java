// Stand-in for MobSDK's OperationCallback (not served): told when an operation ends.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
