/*
 * Version-check request: it sends the stored version string as the body parameter "version" to
 * VERSION_URL. It then parses the reply text with fastjson into a VersionBean, which reaches the
 * caller's onSuccess through the base class.
 */
package com.daldevan.suzhouhaoxingapplication.io;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;

import org.xutils.http.RequestParams;

/**
 * 检查更新的请求
 */
public class VersionReq extends Request {



    public String version;

    public VersionReq(Context context, String version) {
        super(context);
        this.version = version;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(UrlTools.VERSION_URL);
        params.addBodyParameter("version", version);
        return params;
    }

    @Override
    public VersionBean parse(String json) {
        return JSON.parseObject(json, VersionBean.class);
    }
}
