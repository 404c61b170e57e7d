/*
 * Holds static UI helpers: one starts VersionUpdateAty and hands it a VersionBean, and the other
 * checks whether any installed app can open an alipays: link.
 */
package com.daldevan.suzhouhaoxingapplication.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.daldevan.suzhouhaoxingapplication.VersionUpdateAty;
import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;

public class UiHelper {


    // +++++++++++++++   与更新版本相关的   ++++++++++++++++++++

    public static void toVersionUpdate(Activity activity, VersionBean bean) {

        Intent intent = new Intent(activity, VersionUpdateAty.class);
        Bundle bd = new Bundle();
        // The bean goes in as a Serializable extra under the key "version", so the receiving
        // activity must read it with that key.
        bd.putSerializable("version", bean);
        intent.putExtras(bd);
        activity.startActivity(intent);

    }




    // +++++++++++++++   支付宝   ++++++++++++++++++++++++++++
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no activity resolves the intent, resolveActivity returns null, and the method reports
        // that no handler is installed.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }



}
