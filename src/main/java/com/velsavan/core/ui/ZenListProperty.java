/*
 * Immutable value describing one debug row before any view exists. Each public constructor sets
 * the fields for one kind of row through the private full constructor. Fields that do not apply
 * stay null or false, e.g. an info row has no buttonText and no actions.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.view.View;

/**
 * Plain description of one debug list row, turned into a row by
 * {@link com.velsavan.core.ui.listview.ListItem#createItemsFromProperties}: an info row (title and
 * text), a button row (title, optional text, button text, action) or a check box row.
 */
public class ZenListProperty {
    public final String title;
    public final String desc;
    public final String buttonText;
    public final boolean isCheckBox;
    public final boolean checked;
    public final ZenCallable<View, Activity> action;
    public final ZenCallable<View, Boolean> checkAction;

    /** Info row. */
    public ZenListProperty(String title, String desc) {
        // desc is the row's text; an info row has no button and no actions.
        this(title, desc, null, false, false, null, null);
    }

    /** Button row. */
    public ZenListProperty(String title, String buttonText, ZenCallable<View, Activity> action) {
        this(title, null, buttonText, false, false, action, null);
    }

    /** Button row with a description. */
    public ZenListProperty(String title, String desc, String buttonText, ZenCallable<View, Activity> action) {
        this(title, desc, buttonText, false, false, action, null);
    }

    /** Check box row: checkAction gets the new state. */
    public ZenListProperty(String title, String desc, boolean checked, ZenCallable<View, Boolean> checkAction) {
        // checked is only the starting state; this field is final, so later toggles reach
        // checkAction and are not stored here.
        this(title, desc, null, true, checked, null, checkAction);
    }

    private ZenListProperty(String title, String desc, String buttonText, boolean isCheckBox, boolean checked,
                            ZenCallable<View, Activity> action, ZenCallable<View, Boolean> checkAction) {
        this.title = title;
        this.desc = desc;
        this.buttonText = buttonText;
        this.isCheckBox = isCheckBox;
        this.checked = checked;
        this.action = action;
        this.checkAction = checkAction;
    }
}
