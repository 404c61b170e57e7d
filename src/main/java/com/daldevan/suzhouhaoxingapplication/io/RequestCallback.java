package com.daldevan.suzhouhaoxingapplication.io;

import org.xutils.common.Callback;

/**
 * Callbacks for a Request. ParseTask calls onFinished straight after onSuccess, or
 * after onError when the result can't be parsed.
 */
public interface RequestCallback<T> {

    void onSuccess(T t);

    /**
     *
     * @param throwable
     * @param isOnCallback 是不是在执行回调时发生的异常
     */
    void onError(Throwable throwable, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    void onFinished();
}
