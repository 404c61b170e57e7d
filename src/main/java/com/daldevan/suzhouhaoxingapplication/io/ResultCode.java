/*
 * Server status codes kept as strings: "200" and "0" sit beside error codes such as "1001" and
 * "-200".
 */
package com.daldevan.suzhouhaoxingapplication.io;

public class ResultCode {

    public static final String CODE_PARAMETERS_MISS = "1001";
    public static final String CODE_USERNAME_PASSWORD_ERROR = "1002";

    public static final String CODE_SUCCESS = "200";
    public static final String CODE_0 = "0";

    public static final String CODE_SERVICE_ERROR = "-200";

}
