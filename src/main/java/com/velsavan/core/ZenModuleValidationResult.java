/*
 * Collects a module's setup issues as "title: hint" strings. Results from several modules can be
 * merged into one, and toString prints them one per line, or "no issues" when there are none.
 */
package com.velsavan.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Issues a module finds in its own setup, each with a hint on how to fix it. */
public class ZenModuleValidationResult {
    private final List<String> issues = new ArrayList<>();

    public void addIssue(String title, String hint) {
        issues.add(title + ": " + hint);
    }

    public void mergeResult(ZenModuleValidationResult other) {
        if (other != null) {
            issues.addAll(other.issues);
        }
    }

    @Override
    public String toString() {
        return issues.isEmpty() ? "no issues" : TextUtils.join("\n", issues);
    }
}
