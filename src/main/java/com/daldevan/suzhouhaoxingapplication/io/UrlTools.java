package com.daldevan.suzhouhaoxingapplication.io;

public class UrlTools {

    public static final String BASE_HTTP_PATH = "https://www.server.example/web/";

    /**
     * Ends with "?", so query parameters follow it directly.
     */
    public static final String VERSION_URL = BASE_HTTP_PATH + "app/android/version?";

}
