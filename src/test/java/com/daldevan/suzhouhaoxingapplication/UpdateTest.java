package com.daldevan.suzhouhaoxingapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";

    private Application app;
    private File folder;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = new File((String) field(VersionUpdateAty.class, "savePath").get(null));
        File[] left = folder.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        folder.delete(); // the app makes it again
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The next started activity whose component or action matches, draining the others. */
    Intent nextStarted(String match) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (match.equals(i.getAction()) || i.getComponent() != null && match.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    Intent versionCheck(long millis) throws InterruptedException {
        AppTest.startMain();
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = nextStarted(VersionUpdateAty.class.getName())) != null, millis);
        return found[0];
    }

    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void versionCheckOpensUpdateScreenWithServersBean() throws Exception {
        byte[] apk = randomBytes(3000);
        TestServer.serve("1.1", "新版说明", true, apk);
        Intent intent = versionCheck(10000);
        assertNotNull(intent);
        VersionBean bean = (VersionBean) intent.getExtras().getSerializable("version");
        assertEquals("1.1", bean.getVer());
        assertEquals("新版说明", bean.getDesc());
        assertTrue(bean.isForce());
        assertEquals(md5(apk), bean.getMd5());
        assertEquals("2.9KB", bean.getAppRemark());
        assertTrue(bean.getUrl().endsWith("/download/app-1.1.apk"));
    }

    @Test
    public void noUpdateScreenForSameOrIgnoredVersion() throws Exception {
        TestServer.serve("1.0", "当前版本", false, randomBytes(10));
        assertNull(versionCheck(2000));

        TestServer.serve("1.1", "新版说明", false, randomBytes(10));
        app.getSharedPreferences("config", 0).edit().putBoolean("1.1", true).commit();
        assertNull(versionCheck(2000));
    }

    private ActivityController<VersionUpdateAty> offeredUpdate(byte[] apk) throws Exception {
        TestServer.serve("1.1", "新版说明", false, apk);
        return Robolectric.buildActivity(VersionUpdateAty.class, versionCheck(10000)).setup();
    }

    @Test
    public void startUpdateDeletesOldLeftoverDownloadsChecksAndInstalls() throws Exception {
        assertTrue(folder.mkdir());
        File old = new File(folder, "UpdateRelease0.9.apk");
        Files.write(old.toPath(), randomBytes(5));
        byte[] apk = randomBytes(200000);
        VersionUpdateAty update = offeredUpdate(apk).get();
        ProgressBar bar = update.findViewById(R.id.pg_update);

        update.findViewById(R.id.btn_start_update).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(waitFor(() -> bar.getVisibility() == View.GONE, 10000));

        assertFalse(old.exists());
        assertTrue(bar.getProgress() > 0);
        File installed = new File(folder, "UpdateRelease1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        assertFalse(new File(folder, "UpdateRelease1.1.tmp").exists());
        Intent install = nextStarted(Intent.ACTION_VIEW);
        assertEquals(INSTALL_TYPE, install.getType());
        assertEquals("file://" + installed, install.getDataString());
    }

    @Test
    public void leftoverOfSameVersionInstallsWithoutDownload() throws Exception {
        byte[] apk = randomBytes(1000);
        VersionUpdateAty update = offeredUpdate(apk).get();
        assertTrue(folder.mkdir());
        Files.write(new File(folder, "UpdateRelease1.1.apk").toPath(), apk);

        update.findViewById(R.id.btn_start_update).performClick();
        assertEquals(INSTALL_TYPE, nextStarted(Intent.ACTION_VIEW).getType());
        assertNull(field(VersionUpdateAty.class, "downLoadThread").get(update));
    }

    @Test
    public void wrongMd5DeletesDownloadAndDoesNotInstall() throws Exception {
        TestServer.serve("1.2", "", false, randomBytes(5000));
        String url = System.getProperty("server.base") + "download/app-1.2.apk";
        VersionUpdateAty update = AppTest.openUpdateScreen(AppTest.bean("1.2", false, url, md5(new byte[1])));
        ProgressBar bar = update.findViewById(R.id.pg_update);

        update.findViewById(R.id.btn_start_update).performClick();
        assertTrue(waitFor(() -> bar.getVisibility() == View.GONE, 10000));
        assertFalse(new File(folder, "UpdateRelease1.2.apk").exists());
        assertNull(nextStarted(Intent.ACTION_VIEW));
    }

    @Test
    public void secondPressAfterLeavingOrIgnoreStopsDownload() throws Exception {
        byte[] apk = randomBytes(8 << 20);
        ActivityController<VersionUpdateAty> screen = offeredUpdate(apk);
        VersionUpdateAty update = screen.get();
        Button start = update.findViewById(R.id.btn_start_update);

        start.performClick();
        assertEquals("正在更新", start.getText().toString());
        Object download = field(VersionUpdateAty.class, "downLoadThread").get(update);
        screen.pause().stop().restart().resume(); // leave the screen and come back
        start.performClick();
        assertEquals("开始更新", start.getText().toString());
        assertSame(download, field(VersionUpdateAty.class, "downLoadThread").get(update));
        assertStopped(update, apk);

        update = Robolectric.buildActivity(VersionUpdateAty.class, update.getIntent()).setup().get();
        update.findViewById(R.id.btn_start_update).performClick();
        update.findViewById(R.id.btn_ingnore).performClick();
        assertTrue(update.isFinishing());
        assertStopped(update, apk);
    }

    private void assertStopped(VersionUpdateAty update, byte[] apk) throws Exception {
        Thread download = (Thread) field(VersionUpdateAty.class, "downLoadThread").get(update);
        download.join(10000);
        assertFalse(download.isAlive());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(folder, "UpdateRelease1.1.tmp").length() < apk.length);
        assertFalse(new File(folder, "UpdateRelease1.1.apk").exists());
        assertNull(nextStarted(Intent.ACTION_VIEW));
    }
}
