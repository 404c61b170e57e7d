/*
 * Process-wide values: a fixed debug switch, the version string filled at startup, and a registry
 * of live activities.
 */
package com.daldevan.suzhouhaoxingapplication;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    public final static boolean DEBUG = true;
    public static String SYS_VERSION = "";
    public static List<Activity> list_aty = new ArrayList<>();
}
