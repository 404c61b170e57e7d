package com.daldevan.suzhouhaoxingapplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import updateserver.UpdateServer;

/**
 * The update server stand-in (stubs/server), started once per test JVM on a free loopback port,
 * with server.base pointed at it before the app reads UrlTools.
 */
final class TestServer {

    static File dir;
    private static File config;

    static synchronized void start() throws Exception {
        if (config != null) {
            return;
        }
        dir = Files.createTempDirectory("update-server").toFile();
        config = new File(dir, "server.properties");
        serve("1.0", "当前版本", false, new byte[]{1});
        int port = UpdateServer.start(0, config).getAddress().getPort();
        System.setProperty("server.base", "http://127.0.0.1:" + port + "/");
    }

    /** What the server offers as the newest version; returns the APK file it serves. */
    static File serve(String ver, String desc, boolean force, byte[] apkBytes) throws Exception {
        File apk = new File(dir, "app-" + ver + ".apk");
        Files.write(apk.toPath(), apkBytes);
        Properties data = new Properties();
        data.setProperty("ver", ver);
        data.setProperty("desc", desc);
        data.setProperty("force", String.valueOf(force));
        data.setProperty("apk", apk.getPath());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(config), StandardCharsets.UTF_8)) {
            data.store(out, null);
        }
        return apk;
    }
}
