/*
 * Shows an update dialog whose OK button opens the "redirect_url" extra when it is non-empty, or
 * otherwise this app's market details page.
 */
package com.teltefen.sultancenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        initViews();
        setupButtons();
    }

    private void initViews() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupButtons() {
        ((Button) findViewById(R.id.btnok)).setOnClickListener(view -> {
            openUpdateLink(view);
        });
    }

    /**
     * Both targets are opened with ACTION_VIEW, so the system picks the app that handles the link.
     */
    private void openUpdateLink(View v) {
        try {
        if(getIntent().getStringExtra("redirect_url") != null && !TextUtils.isEmpty(getIntent().getStringExtra("redirect_url"))){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("redirect_url"))));
        } else {
            String appPackageName = getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        } catch (ActivityNotFoundException e) {
            // No installed app can open the link; stay on this screen.
        }
    }

}
