/*
 * Shows a scanned link with a state text chosen by the DIALOG_TYPE extra, and offers to open the
 * link or to close. The dialog type indexes the result_states string array, so it must lie within
 * that array. A click on open posts a ResultLinkRunnable that is handed this activity. A click on
 * cancel while the type is 0 also cancels the pending scan through the URI post-scan handler, then
 * finishes.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a scanned link and its check: 0 checking, 1 safe, 2 untested, 3 dangerous, 4 no
 * connection, 5 could not check. Open views the link; cancel while checking drops the pending
 * answer.
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private int dialogType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Defaults to 0, the checking state, when the extra is absent.
        dialogType = getIntent().getIntExtra("com.lanretro.norton.snap.ui.extra.DIALOG_TYPE", 0);
        ((TextView) findViewById(R.id.result_link)).setText(
                getIntent().getStringExtra("com.lanretro.norton.snap.ui.extra.LINK"));
        ((TextView) findViewById(R.id.result_state)).setText(
                getResources().getStringArray(R.array.result_states)[dialogType]);
        View openButton = findViewById(R.id.open_link_btn);
        // While checking there is no verdict yet, so the open button is hidden.
        openButton.setVisibility(dialogType == 0 ? View.GONE : View.VISIBLE);
        openButton.setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_link_btn) {
            v.post(new ResultLinkRunnable(this));
        } else {
            if (dialogType == 0) {
                AppComponents.getInstance().getUriPostScanHandler(this).cancelScan();
            }
            finish();
        }
    }

    void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
