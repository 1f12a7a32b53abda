/*
 * Static logging front that passes each message to the platform log. started and finished write at
 * debug level, like d, and a client tag is a class's simple name.
 */
package com.belrito.android.utils;

/**
 * The client's logging front, over android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static void started(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void finished(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /**
     * For example, CallHistoryActivity.class gives the tag CallHistoryActivity.
     */
    public static String getTagClient(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
