/*
 * RequestManager calls it, when not null, before the owner's onResponsSuccess.
 */
package com.mimevan.androidbase.base.callback;

/**
 * A request's own success hook, called with the result before its owner gets it.
 */
public interface DataCallback {
    void onData(int what, Object result);
}
