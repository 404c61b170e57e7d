package com.daldevan.suzhouhaoxingapplication.io;

import org.xutils.common.Callback;

/**
 * The callback that callers hand to Request.execute: the parsed object reaches success(T);
 * the other callbacks do nothing unless overridden.
 */
public abstract class RequestCallManager<T> implements RequestCallback<T> {

    public abstract void success(T obj);

    @Override
    public void onSuccess(T t) {
        success(t);
    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
