/*
 * Debug screen that reads NotchTool's results and shows them as a top bar plus a line of text.
 */
package com.velsavan.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.NotchTool;
import com.velsavan.core.R;

/**
 * Shows what NotchTool finds on this device: whether the screen has a notch and its height, drawn
 * as a bar of that height at the top. Read once the window is attached, when cutouts are known.
 */
public class ZenCoreNotchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zen_core_activity_notch);
        // post queues showNotch on the view's message queue, so it runs after onCreate has
        // returned rather than within it.
        getWindow().getDecorView().post(this::showNotch);
    }

    private void showNotch() {
        boolean hasNotch = NotchTool.hasNotchScreen(this);
        int height = NotchTool.getNotchHeight(this);
        View bar = findViewById(R.id.zen_core_notch_bar);
        bar.getLayoutParams().height = hasNotch ? height : 0;
        // Changing the layout params in place takes effect only after requestLayout.
        bar.requestLayout();
        ((TextView) findViewById(R.id.zen_core_notch_info)).setText(getString(R.string.zen_core_notch_info, String.valueOf(hasNotch), height));
    }
}
