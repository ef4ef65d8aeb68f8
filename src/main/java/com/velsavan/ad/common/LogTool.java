/*
 * Forwards its arguments unchanged to com.velsavan.core.LogTool.e.
 */
package com.velsavan.ad.common;

/**
 * The ad module's error log, written through the core logger.
 */
public class LogTool {
    public static void e(String tag, String format, Object... args) {
        com.velsavan.core.LogTool.e(tag, format, args);
    }
}
