/*
 * Thin logging facade for cross-promotion: info and error pass the tag and message straight to
 * LogTool's i and e.
 */
package com.velsavan.crosspromote;

import com.velsavan.core.LogTool;

/**
 * The cross-promotion log, written through the SDK's LogTool.
 */
public class ZLog {

    public static void info(String tag, String msg) {
        LogTool.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogTool.e(tag, msg);
    }
}
