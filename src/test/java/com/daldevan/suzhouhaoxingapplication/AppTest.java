package com.daldevan.suzhouhaoxingapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;
import com.daldevan.suzhouhaoxingapplication.utils.UiHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity main) {
        return (WebView) ((WebViewLayout) main.findViewById(R.id.webLayout)).getChildAt(0);
    }

    @Test
    public void startSetsVersionAndLoadsPage() {
        MainActivity main = startMain();
        assertEquals("1.0", Constant.SYS_VERSION);
        assertEquals("http://www.transit.example/web/", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInPageThenAsksTwiceBeforeExit() {
        MainActivity main = startMain();
        shadowOf(webView(main)).pushEntryToHistory("http://www.transit.example/web/");
        shadowOf(webView(main)).pushEntryToHistory("http://www.transit.example/web/next");
        main.onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static VersionUpdateAty openUpdateScreen(VersionBean bean) {
        MainActivity main = startMain();
        UiHelper.toVersionUpdate(main, bean);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionUpdateAty.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VersionUpdateAty.class, intent).setup().get();
    }

    static VersionBean bean(String ver, boolean force, String url, String md5) {
        VersionBean bean = new VersionBean();
        bean.setVer(ver);
        bean.setAppRemark("2.0MB");
        bean.setDesc("新功能");
        bean.setForce(force);
        bean.setUrl(url);
        bean.setMd5(md5);
        return bean;
    }

    @Test
    public void updateScreenShowsBeanAndIgnoreFinishes() {
        VersionUpdateAty update = openUpdateScreen(bean("2.0", false, null, null));
        assertEquals("最新版本:2.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("新版本大小:2.0MB", ((TextView) update.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("新功能", ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());
        update.findViewById(R.id.btn_ingnore).performClick();
        assertTrue(update.isFinishing());

        VersionUpdateAty forced = openUpdateScreen(bean("2.0", true, null, null));
        assertEquals(View.GONE, forced.findViewById(R.id.btn_ingnore).getVisibility());
    }
}
