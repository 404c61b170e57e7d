/*
 * Dialog-style update screen for the VersionBean passed under the "version" extra. It downloads
 * the new APK on a background thread into a .tmp file in the public Downloads folder and reports
 * to a main-thread handler. That handler moves the progress bar and, on completion, renames the
 * file to .apk, checks its MD5 and launches the system installer. The start button toggles between
 * starting and stopping through the shared isStart and interceptFlag fields. On start, a leftover
 * file from an earlier run is either installed directly or deleted before downloading again.
 */
package com.daldevan.suzhouhaoxingapplication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldevan.suzhouhaoxingapplication.entity.VersionBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class VersionUpdateAty extends Activity implements View.OnClickListener {

    private TextView tv_des;
    private TextView tv_size;
    private TextView tv_version;
    private Button btn_start_update;
    private Button btn_ingnore;
    private ProgressBar pg_update;
    private String des;
    private String ver;
    private String appSize;
    private String md5;
    private boolean force;
    /**
     * Set only by downloadApk; onResume and the ignore button use it to tell whether a download is
     * still running.
     */
    private Thread downLoadThread; // 下载线程
    /**
     * Percentage written by the download thread and shown when message 8888 arrives; 512 of 2048
     * bytes gives 25.
     */
    private int progress; // 进度条进度
    /**
     * Folder for every saveFileName, computed once when the class loads.
     */
    private static final String savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "苏州好行").getPath();// 保存apk的文件夹
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views. Message 1000 also resets isStart so the button can start again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8888: // 更新进度
                    pg_update.setProgress(progress);
                    break;
                case 1000: // 下载完毕
                    installApk();
                    isStart = true;
                    pg_update.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * True means the next start press begins a download; false means a download is running and the
     * next press stops it.
     */
    private boolean isStart = true;
    private String saveFileName = "";
    private String url_app = "";
    /**
     * Loop condition of the download; it is set true before each downloadApk and set false by a
     * stop press, the ignore button or the thread itself when the stream ends.
     */
    private boolean interceptFlag = true; // 停止下载标志

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog stays open when touched outside, so the user has to choose a button.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.version_update_layout);
        initData();
        initView();

    }

    private void initData() {
        // 接收传递过来的版本信息
        VersionBean versionBean = (VersionBean) getIntent().getExtras().getSerializable("version");
        des = versionBean.getDesc();
        force = versionBean.isForce();
        url_app = versionBean.getUrl();
        ver = versionBean.getVer();
        // Example: ver "2.1" gives savePath + "/UpdateRelease2.1.tmp".
        saveFileName = savePath + "/UpdateRelease" + ver + ".tmp";
        appSize = versionBean.getAppRemark();
        md5 = versionBean.getMd5();
    }

    private boolean matchesMd5(File file) {
        // A null or blank md5 accepts any file without reading it.
        if (md5 == null || md5.trim().length() == 0) {
            return true;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KiB chunks until read returns -1 and feeds each chunk to the digest.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff and "%02x" gives two hex digits per byte: -1 becomes "ff" and
                // 10 becomes "0a", so the 16-byte digest becomes 32 characters. The result is
                // compared with the trimmed md5, ignoring case.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        btn_start_update = (Button) findViewById(R.id.btn_start_update);
        btn_ingnore = (Button) findViewById(R.id.btn_ingnore);
        pg_update = (ProgressBar) findViewById(R.id.pg_update);
        tv_des = (TextView) findViewById(R.id.tv_update_content);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_version = (TextView) findViewById(R.id.tv_version);
        btn_start_update.setOnClickListener(this);
        btn_ingnore.setOnClickListener(this);
        if (force) {// 强制更新
            btn_ingnore.setVisibility(View.GONE);
        }
        tv_des.setText(des);
        tv_version.setText("最新版本:" + ver);
        tv_size.setText("新版本大小:" + appSize);
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkfile = new File(saveFileName);
        String toFileString = savePath + "/UpdateRelease" + ver + ".apk";
        File newApkFile = new File(toFileString);
        // If the rename fails, the .apk does not exist and neither branch below acts, so nothing
        // is installed. A renamed file with the wrong hash is deleted.
        apkfile.renameTo(newApkFile);
        if (newApkFile.exists() && !matchesMd5(newApkFile)) {
            newApkFile.delete();
            return;
        }
        if (newApkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + newApkFile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

    private void installApk(File file) {
        // Used for a leftover .apk; a file with the wrong hash is left in place and not installed.
        if (file.exists() && matchesMd5(file)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

    private boolean hasApk() {
        File apkfile = new File(saveFileName);
        return apkfile.exists();
    }

    /**
     * Creates the save folder if needed and copies the response into saveFileName in 1 KiB chunks,
     * checking interceptFlag after each write.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            URL url;
            try {
                url = new URL(url_app);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    // At end of stream read returns -1. That value is still added to count and
                    // reported as progress before the check below sends message 1000 and leaves
                    // the loop without writing.
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    handler.sendEmptyMessage(8888);
                    if (numread <= 0) {
                        // 下载完成通知安装
                        handler.sendEmptyMessage(1000);
                        interceptFlag = false;
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (interceptFlag); // 点击取消就停止下载.
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void downloadApk() {
        // Each call starts a fresh thread and replaces the previous reference.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ingnore:
                // Stops the copy loop and interrupts the thread; the finally block closes the
                // screen even if interrupting throws.
                interceptFlag = false;
                try {
                    if (downLoadThread != null) {
                        downLoadThread.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
                break;
            case R.id.btn_start_update:
                if (isStart) {
                    btn_start_update.setText("正在更新");

                    File file = new File(savePath);
                    if (file.exists() && file.isDirectory()) {// 当此文件夹存在时扫描此文件夹里面遗留文件
                        File[] files = file.listFiles();

                        // Only the first entry returned by listFiles is examined.
                        if (files.length > 0) {
                            String tmpFile = files[0].getName();
                            // Offset 13 skips the "UpdateRelease" prefix, which has 13 characters.
                            // For example, "UpdateRelease2.1.apk" gives version "2.1" and suffix
                            // "apk", so that file is installed directly if its hash matches.
                            String tmpFileVer = tmpFile.substring(13, tmpFile.lastIndexOf("."));
                            String tmpApk = tmpFile.substring(tmpFile.length() - 3, tmpFile.length());
                            if (tmpFileVer.equals(ver) && !tmpApk.equals("tmp") && matchesMd5(files[0])) {// 找到此版本且已下载好的安装文件直接安装
                                installApk(files[0]);
                            } else {// 其他遗留文件删除后重新下载
                                // When deleteFile reports false, no download starts.
                                if (deleteFile(files[0])) {// 删除成功下载
                                    interceptFlag = true;
                                    downloadApk();
                                }
                            }

                        } else {
                            interceptFlag = true;
                            downloadApk();
                        }
                    } else {
                        interceptFlag = true;
                        downloadApk();
                    }

                    // Runs on every branch above, so the bar appears and isStart turns false even
                    // when a leftover file was installed directly.
                    pg_update.setVisibility(View.VISIBLE);
                    isStart = false;
                } else {
                    btn_start_update.setText("开始更新");
                    // The thread is not joined; it ends after its current chunk.
                    interceptFlag = false;
                    isStart = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 删除已下载文件
     */
    public boolean deleteFile(File file) {
        // Returns true for any existing regular file, whatever delete() returns, and false for a
        // directory.
        boolean flag = false;
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume, so after a finished or stopped thread the button starts a new
        // download.
        isStart = downLoadThread == null || !downLoadThread.isAlive();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Ends the whole process after finishing, rather than returning to MainActivity.
        System.exit(0);

    }
}
