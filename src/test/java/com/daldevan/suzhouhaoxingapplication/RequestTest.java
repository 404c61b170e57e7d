package com.daldevan.suzhouhaoxingapplication;

import static com.daldevan.suzhouhaoxingapplication.UpdateTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;
import com.daldevan.suzhouhaoxingapplication.io.Request;
import com.daldevan.suzhouhaoxingapplication.io.RequestCallManager;
import com.daldevan.suzhouhaoxingapplication.io.VersionReq;
import com.daldevan.suzhouhaoxingapplication.utils.UiHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    static class Recorder extends RequestCallManager<VersionBean> {
        final List<VersionBean> beans = new ArrayList<>();
        Throwable error;
        boolean cancelled;
        int finished;
        int finishedAtSuccess = -1;

        @Override
        public void success(VersionBean obj) {
            beans.add(obj);
            finishedAtSuccess = finished;
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            error = throwable;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            cancelled = true;
        }

        @Override
        public void onFinished() {
            finished++;
        }
    }

    private BaseAty aty;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Request.requestCount = 0; // requests of earlier tests' screens never finished
        aty = Robolectric.buildActivity(BaseAty.class).setup().get();
    }

    private VersionReq requestTo(int port) {
        return new VersionReq(aty, "1.0") {
            @Override
            public RequestParams params() {
                RequestParams params = new RequestParams("http://127.0.0.1:" + port + "/");
                params.addBodyParameter("version", version);
                return params;
            }
        };
    }

    @Test
    public void requestsShareOneLoadingDialogUntilAllFinishOrCancel() throws Exception {
        Recorder fast = new Recorder();
        new VersionReq(aty, "1.0").execute(fast);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(aty.getString(R.string.loading), shadowOf(dialog).getMessage().toString());

        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder slow = new Recorder();
            Callback.Cancelable cancelable = requestTo(silent.getLocalPort()).execute(slow);
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertTrue(waitFor(() -> fast.beans.size() == 1, 10000));
            assertNotNull(fast.beans.get(0).getVer());
            assertEquals(0, fast.finishedAtSuccess);
            assertEquals(1, fast.finished);
            assertTrue(dialog.isShowing());

            cancelable.cancel();
            assertTrue(waitFor(() -> slow.cancelled && slow.finished > 0, 10000));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void connectErrorReachesCallbackAndForceRefreshRepeats() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        VersionReq request = requestTo(closed);
        try {
            request.forceRefresh();
            throw new AssertionError("forceRefresh before execute must throw");
        } catch (NullPointerException expected) {
        }

        Recorder recorder = new Recorder();
        request.execute(recorder);
        assertTrue(waitFor(() -> recorder.finished == 1, 10000));
        assertTrue(recorder.error instanceof ConnectException);
        assertEquals(aty.getString(R.string.app_error_net), ShadowToast.getTextOfLatestToast());

        recorder.error = null;
        request.forceRefresh();
        assertTrue(waitFor(() -> recorder.finished == 2, 10000));
        assertTrue(recorder.error instanceof ConnectException);
    }

    @Test
    public void cachedRequestIsAnsweredFromCache() throws Exception {
        TestServer.serve("3.0", "缓存", false, new byte[]{3});
        Recorder first = new Recorder();
        new VersionReq(aty, "cache").setCache(true).execute(false, first);
        assertTrue(waitFor(() -> first.beans.size() == 1, 10000));

        TestServer.serve("3.1", "新", false, new byte[]{4});
        Recorder second = new Recorder();
        new VersionReq(aty, "cache").setCache(true).execute(false, second);
        assertTrue(waitFor(() -> second.beans.size() == 1, 10000));
        assertEquals("3.0", second.beans.get(0).getVer());
        assertEquals(0, second.finishedAtSuccess);
        assertEquals(1, second.finished);
    }

    @Test
    public void unparsableBodyReachesOnError() throws Exception {
        TestServer.serve("9.9", "", false, "<html>502 Bad Gateway</html>".getBytes("UTF-8"));
        Recorder recorder = new Recorder();
        new VersionReq(aty, "1.0") {
            @Override
            public RequestParams params() {
                RequestParams params = new RequestParams(System.getProperty("server.base") + "download/app-9.9.apk");
                params.setMethod(HttpMethod.GET);
                return params;
            }
        }.execute(false, recorder);
        assertTrue(waitFor(() -> recorder.error != null, 10000));
        assertTrue(recorder.error instanceof JSONException);
        assertTrue(recorder.beans.isEmpty());
    }

    @Test
    public void sslContextTrustsBundledCertificate() {
        assertNotNull(Request.getSSLContext(aty));
    }

    @Test
    public void aliPayInstalledOnlyWithAppForItsScheme() {
        assertFalse(UiHelper.checkAliPayInstalled(aty));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pay";
        info.activityInfo.name = "com.example.pay.PayActivity";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        assertTrue(UiHelper.checkAliPayInstalled(aty));
    }
}
