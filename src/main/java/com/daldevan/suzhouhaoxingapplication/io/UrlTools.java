package com.daldevan.suzhouhaoxingapplication.io;

public class UrlTools {

    /**
     * The system property "server.base" points the app at another update server (this machine's stand-in).
     */
    public static final String BASE_HTTP_PATH = System.getProperty("server.base", "https://www.server.example/web/");

    /**
     * Ends with "?", so query parameters follow it directly.
     */
    public static final String VERSION_URL = BASE_HTTP_PATH + "app/android/version?";

}
