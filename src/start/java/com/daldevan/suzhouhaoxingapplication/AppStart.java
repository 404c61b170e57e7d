package com.daldevan.suzhouhaoxingapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import updateserver.UpdateServer;

/**
 * Starts the app in its host, Robolectric: the update server stand-in on 127.0.0.1 serving
 * src/start/server.properties, then the app through its manifest (AppApplication, the launcher
 * activity), and prints what the user sees. Run with: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = UpdateServer.start(0, new File("src/start/server.properties")).getAddress().getPort();
        System.setProperty("server.base", "http://127.0.0.1:" + port + "/");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("app " + app.getClass().getSimpleName() + ", version " + Constant.SYS_VERSION);
        WebView web = (WebView) ((WebViewLayout) activity.findViewById(R.id.webLayout)).getChildAt(0);
        System.out.println("main screen shows " + shadowOf(web).getLastLoadedUrl());

        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("no update offered");
            return;
        }
        Activity update = Robolectric.buildActivity(VersionUpdateAty.class, next).setup().get();
        System.out.println("update screen:");
        for (int id : new int[]{R.id.tv_version, R.id.tv_size, R.id.tv_update_content}) {
            System.out.println("  " + ((TextView) update.findViewById(id)).getText());
        }
    }
}
