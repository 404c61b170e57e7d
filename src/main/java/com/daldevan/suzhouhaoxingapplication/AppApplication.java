/*
 * Sets up the process before any activity starts. It initialises xUtils with the debug switch and
 * stores the installed version in Constant.SYS_VERSION, which MainActivity later compares with the
 * server version.
 */
package com.daldevan.suzhouhaoxingapplication;

import android.app.Application;

import com.daldevan.suzhouhaoxingapplication.utils.DeviceUtil;
import com.daldevan.suzhouhaoxingapplication.utils.SharedPreferUtil;
import com.utils.L;

import org.xutils.x;

public class AppApplication extends Application {
    public void init() {
        x.Ext.init(this);
        x.Ext.setDebug(Constant.DEBUG);
        //获取当前的版本号
        Constant.SYS_VERSION = DeviceUtil.getVersion(this);
        L.isDebug = Constant.DEBUG;
        SharedPreferUtil.getInstance(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so these values are ready when
        // MainActivity reads them.
        init();
    }
}
