/*
 * Declares an empty class that has no fields or methods.
 */
package com.daldevan.suzhouhaoxingapplication.utils;

public class TelePhoneUtil {
}
