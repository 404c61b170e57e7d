/*
 * Main screen: it shows a web page and, once at creation, asks the server for version information.
 * If the reported version differs from the installed one and the user has not marked it in
 * preferences, it opens the update screen. Back presses first navigate the web history, and then
 * need a second press within two seconds to close. The activity adds itself to Constant.list_aty
 * on creation and removes itself on destroy.
 */
package com.daldevan.suzhouhaoxingapplication;

import android.os.Bundle;
import android.widget.Toast;

import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;
import com.daldevan.suzhouhaoxingapplication.io.RequestCallManager;
import com.daldevan.suzhouhaoxingapplication.io.VersionReq;
import com.daldevan.suzhouhaoxingapplication.utils.SharedPreferUtil;
import com.daldevan.suzhouhaoxingapplication.utils.UiHelper;

import org.xutils.common.Callback;

public class MainActivity extends BaseAty {

    /**
     * Time of the last back press that showed the exit hint; 0 until then, so the first press
     * always shows the hint.
     */
    private long exitTime;
    /**
     * Handle to the version request, kept so onDestroy can cancel it.
     */
    private Callback.Cancelable cancelable;
    private WebViewLayout webViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        checkVersion();
        Constant.list_aty.add(this);
    }

    /**
     * 加载网页
     */
    private void initView() {
        webViewLayout = (WebViewLayout) findViewById(R.id.webLayout);
        webViewLayout.loadData("http://www.transit.example/web/");

    }

    /**
     * 获取版本信息
     */
    private void checkVersion() {
        VersionReq versionReq = new VersionReq(this, Constant.SYS_VERSION);
        cancelable = versionReq.execute(false, new RequestCallManager<VersionBean>() {
            @Override
            public void success(VersionBean obj) {
                if (obj == null)
                    return;
                // The preference key is the server version string, default false, so a version
                // flagged true is never offered again.
                boolean isRemind = SharedPreferUtil.getInstance(MainActivity.this).getValue(obj.getVer(), false);
                if (!isRemind) {
                    String version = obj.getVer();
                    // The check is inequality rather than newer-than: server "2.0" against
                    // installed "2.1" still opens the update screen.
                    if (!version.equals(Constant.SYS_VERSION)) {
                        UiHelper.toVersionUpdate(MainActivity.this, obj);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webViewLayout.canGoBack()) {
            webViewLayout.goBack();
        } else {
            // Example: a press at t shows the hint, a press at t+1500 ms finishes, and a press at
            // t+2500 ms shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the version request if it is still pending when the screen closes.
        if (cancelable != null)
            cancelable.cancel();
        super.onDestroy();
        Constant.list_aty.remove(this);
    }
}
