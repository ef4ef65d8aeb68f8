/*
 * Only sets the layout; all navigation between the debug screens is handled by the nav host inside
 * that layout.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;

/**
 * Host of the ad debug screens: its NavHostFragment runs the graph xml/zen_ad_debug_navigation,
 * which starts at ZenAdConfigFragment and holds the destinations its rows navigate to.
 */
public class ZenAdDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);
    }
}
