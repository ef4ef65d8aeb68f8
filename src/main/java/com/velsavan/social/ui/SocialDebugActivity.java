/*
 * Hosts the social debug screens: a toolbar, a NavHostFragment and a bottom navigation bar that
 * share one NavController. onCreate wires the toolbar's up button and the bottom bar to that
 * controller. onLogin and onShare take a clicked view and navigate to the login or share
 * destination. Activity results are passed to ZenApp.INSTANCE after the normal handling.
 */
package com.velsavan.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.core.ZenApp;
import com.velsavan.social.R;

public class SocialDebugActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_debug);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // Without the host fragment, setup stops before the toolbar listener and the bottom bar
        // are wired, so the screen has no navigation.
        if (navHostFragment == null) {
            return;
        }

        // The toolbar's navigation icon moves one level up in the navigation graph instead of
        // finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHostFragment.getNavController().navigateUp();
            }
        });

        NavController navController = navHostFragment.getNavController();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_view);

        // Keeps the selected bottom item in step with the current destination and navigates when
        // an item is picked.
        NavigationUI.setupWithNavController(bottomNavigationView, navController);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so fragments see the result first and ZenApp still receives every
        // result.
        ZenApp.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    public void onLogin(View view) {
        // The controller is found by walking up from the clicked view to the navigation host that
        // contains it.
        Navigation.findNavController(view).navigate(R.id.fragment_login);
    }

    public void onShare(View view) {
        Navigation.findNavController(view).navigate(R.id.fragment_share);
    }
}
