/*
 * Pairs a Request with the xUtils Cancelable returned for it, so the two can be passed around
 * together.
 */
package com.daldevan.suzhouhaoxingapplication.io;

import org.xutils.common.Callback;

public class RequestCancelable {

    public Request request;
    public Callback.Cancelable cancelable;

    public RequestCancelable(Request request, Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
        this.request = request;
    }

}
