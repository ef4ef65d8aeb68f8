/*
 * List row with a button. All constructors end in one OnClickListener: the first two take it
 * directly, and the third wraps a ZenCallable so that it gets an activity and any exception it
 * throws is logged, not thrown. getView attaches that listener to the button, and onItemClick runs
 * the same listener when the row itself is tapped.
 */
package com.velsavan.core.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ui.UIHelper;
import com.velsavan.core.ui.ZenCallable;

/**
 * Row with a button. Tapping the button or the row runs the action with the tapped view. Without
 * a button text the button carries the title and fills the row.
 */
public class ButtonItem extends ListItem {
    private static final String TAG = "ZenCore:ButtonItem";
    private final String title;
    private final String desc;
    private final String buttonText;
    private final View.OnClickListener action;

    public ButtonItem(String title, View.OnClickListener action) {
        this(title, null, null, action);
    }

    public ButtonItem(String title, String buttonText, View.OnClickListener action) {
        this(title, null, buttonText, action);
    }

    /** The callable gets the given activity, or the tapped view's activity when it is null. */
    public ButtonItem(String title, String desc, String buttonText, final ZenCallable<View, Activity> callable, final Activity activity) {
        this(title, desc, buttonText, v -> {
            try {
                // When no activity was given, it is looked up from the tapped view at click time,
                // and it is null if the view is not inside an activity.
                callable.call(v, activity != null ? activity : UIHelper.getActivityByView(v));
            } catch (Exception e) {
                // Catching here keeps a failing debug action from crashing the screen.
                LogTool.e(TAG, "action of %s failed: %s", title, e);
            }
        });
    }

    private ButtonItem(String title, String desc, String buttonText, View.OnClickListener action) {
        this.title = title;
        this.desc = desc;
        this.buttonText = buttonText;
        this.action = action;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = inflateRow(context, parent, title, desc);
        Button button = row.findViewById(R.id.zen_core_item_button);
        button.setVisibility(View.VISIBLE);
        if (buttonText == null) {
            button.setText(title);
            row.findViewById(R.id.zen_core_item_text).setVisibility(View.GONE);
            // Zero width with weight 1 lets the button take the row's free space once the text
            // view is hidden.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            button.setText(buttonText);
        }
        button.setOnClickListener(action);
        return row;
    }

    @Override
    public void onItemClick(Context context, View view) {
        action.onClick(view);
    }

    @Override
    public String toString() {
        return "ButtonItem: " + title;
    }
}
