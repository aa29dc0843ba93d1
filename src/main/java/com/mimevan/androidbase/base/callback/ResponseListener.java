/*
 * RequestManager calls one of success or failure, then onResponsFinished, each with the request
 * code given when sending.
 */
package com.mimevan.androidbase.base.callback;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;

/**
 * Answers of a request: success or failure, then always finished.
 */
public interface ResponseListener {
    void onResponsSuccess(int what, Object result);

    void onResponsFailed(int what, HttpErrorInfo httpInfo);

    void onResponsFinished(int what);
}
