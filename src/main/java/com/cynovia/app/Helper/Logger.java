/*
 * Offers a static e(tag, msg) whose body is empty, so every call does nothing.
 */
package com.cynovia.app.Helper;

public class Logger {
    private Logger() {}

    public static void e(String tag, String msg) {
    }
}
