/*
 * A two-argument action that may throw; ButtonItem catches and logs whatever it throws.
 */
package com.velsavan.core.ui;

/**
 * Action of a debug list row. The rows call it with the row's view and either the activity that
 * shows the list (button rows) or the new checked state (check box rows). The result is ignored.
 */
public interface ZenCallable<A, B> {
    Object call(A a, B b) throws Exception;
}
