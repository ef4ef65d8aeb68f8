/*
 * Each call formats its message once and appends it, with a timestamp and level, to a bounded
 * in-memory buffer. It then prints to logcat if output is enabled. shareLog reads the same buffer
 * under the same lock. ZenApp sets the two static switches at init.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's logger: printf-style calls to logcat. The latest lines are also kept in memory, so
 * that shareLog can hand them to another app.
 */
public class LogTool {
    /**
     * When the buffer holds 2000 lines, each new line drops the oldest, so a shared log covers
     * only the latest 2000.
     */
    private static final int MAX_LINES = 2000;
    /**
     * ArrayDeque does no locking of its own; every access here goes through synchronized (lines).
     */
    private static final Deque<String> lines = new ArrayDeque<>();
    private static boolean enabled = true;
    private static boolean verboseEnabled = true;

    /** Logcat output on or off; the lines are kept in memory either way. */
    public static void setEnabled(boolean enabled) {
        LogTool.enabled = enabled;
    }

    /** Whether v() lines are written at all. */
    public static void setVerboseEnabled(boolean verboseEnabled) {
        LogTool.verboseEnabled = verboseEnabled;
    }

    public static void v(String tag, String format, Object... args) {
        // A verbose line skipped here is neither kept in the buffer nor printed; lines at the
        // other levels are always kept.
        if (verboseEnabled) {
            log(Log.VERBOSE, "V", tag, format, args);
        }
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, "D", tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, "I", tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, "W", tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, "E", tag, format, args);
    }

    /** Shares the kept lines as plain text through the system chooser. */
    public static void shareLog(Activity activity) {
        StringBuilder text = new StringBuilder();
        // The buffer is copied to text under the lock, so logging threads wait only for the copy,
        // not for the chooser.
        synchronized (lines) {
            for (String line : lines) {
                text.append(line).append('\n');
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getPackageName() + " log");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "Share log"));
    }

    private static void log(int priority, String level, String tag, String format, Object... args) {
        String message = format(format, args);
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(System.currentTimeMillis() + " " + level + "/" + tag + ": " + message);
        }
        if (enabled) {
            // String.valueOf turns a null tag into "null" before it reaches logcat.
            Log.println(priority, String.valueOf(tag), message);
        }
    }

    // Without arguments the message is taken as it is, so a '%' in plain text does no harm.
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            StringBuilder text = new StringBuilder(format);
            for (Object arg : args) {
                text.append(' ').append(arg);
            }
            return text.toString();
        }
    }
}
