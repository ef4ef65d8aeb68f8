/*
 * Full-screen host for a cross-promotion page. onCreate reads the "url" extra and has the shared
 * WebPromoteLoader load it into the cp_container view group. onDestroy passes the same container
 * to release, so each load is paired with a release.
 */
package com.velsavan.crosspromote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;
import com.velsavan.crosspromote.web.WebPromoteLoader;

public class CrossPromoteActivity extends AppCompatActivity {

    public static final String TAG = "ZAD:" + CrossPromoteActivity.class.getSimpleName();

    public WebPromoteLoader webLoader;

    public String url;

    public ViewGroup getContainer() {
        return findViewById(R.id.cp_container);
    }

    /**
     * The View parameter fits the signature of a layout click handler. Finishing the activity
     * leads to onDestroy, which releases the loaded content.
     */
    public void onClose(View view) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promote);
        url = getIntent().getExtras().getString("url");
        webLoader = WebPromoteLoader.getInstance(this.getApplicationContext());
        webLoader.load(url, getContainer());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webLoader.release(getContainer());
    }

    @Override
    public void onStart() {
        super.onStart();
        ZLog.info(TAG, "onStart");
    }


}
