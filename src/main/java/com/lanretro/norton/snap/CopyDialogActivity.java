/*
 * Dialog-style screen showing scanned content passed in the CONTENT intent extra, with a button
 * that copies that content to the clipboard and a cancel button. On resume it takes a cached
 * barcode result handler keyed by the ParsedResultType extra. If one is present, it fills the
 * title, the subtitle and the first action button from it. The screen view is reported on a fresh
 * create, not when restoring state.
 */
package com.lanretro.norton.snap;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.result.ResultHandler;
import com.lanretro.norton.snap.sdk.ScreenType;
import com.lanretro.norton.snap.sdk.TelemetryReporter;

public class CopyDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private void copyToClipboard(String copyText) {
        // Before Honeycomb only the text-only android.text.ClipboardManager exists; newer versions
        // take a ClipData, here labelled Copied Text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copyText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", copyText));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_link_btn:
                // Reads the same extra that onCreate displays, so the copied text matches what is
                // shown.
                final String content = getIntent().getStringExtra("com.lanretro.norton.snap.ui.extra.CONTENT");
                copyToClipboard(content);
                LayoutInflater inflater = getLayoutInflater();
                // The inflated layout becomes the toast's custom view, and FILL_HORIZONTAL with
                // BOTTOM stretches it across the bottom of the screen.
                View layout = inflater.inflate(R.layout.copy_to_clipboard_customtoast,
                        (ViewGroup) findViewById(R.id.copy_custom_toast_layout));
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                toast.setView(layout);
                toast.show();
                break;
            case R.id.cancel_btn:
                // Cancel closes the dialog; the copy button leaves it open after showing the
                // toast.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_copy);
        // The content is shown as given; a missing extra leaves nothing useful to copy.
        final String snapContent = getIntent().getStringExtra("com.lanretro.norton.snap.ui.extra.CONTENT");
        TextView dialogContentTextView = (TextView) findViewById(R.id.copy_content);
        dialogContentTextView.setText(snapContent);
        // ScrollingMovementMethod lets long scanned content scroll inside the fixed dialog text
        // view.
        dialogContentTextView.setMovementMethod(new ScrollingMovementMethod());
        // Touches outside the dialog window do not close it.
        setFinishOnTouchOutside(false);
        findViewById(R.id.copy_link_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        // savedInstanceState is null only on a first create, so a rotation or other recreation
        // does not send the screen view again.
        if (savedInstanceState == null) {
            TelemetryReporter.sendScreenView(this, ScreenType.RESULTS_SCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is looked up by the ParsedResultType extra; when nothing is cached, null
        // comes back and the copy button, titles and action button stay as laid out.
        ResultHandler resultHandler = AppComponents.getInstance().getBarcodeResultCache().takeResult(
                getIntent().getStringExtra("ParsedResultType"));
        if (resultHandler != null) {
            findViewById(R.id.copy_link_btn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.dialog_title)).setText(resultHandler.getDisplayTitle());
            ((TextView) findViewById(R.id.dialog_sub_title)).setText(resultHandler.getDisplaySubtitle());
            Button actionBtn = (Button) findViewById(R.id.other_btn0);
            // Only action index 0 is wired, to the single other_btn0 button; further actions fall
            // to the default case and are ignored. For example, a count of 3 configures the button
            // once, for action 0, and skips 1 and 2.
            for (int action = 0, count = resultHandler.getButtonCount(); action < count; action++) {
                switch (action) {
                    case 0:
                        actionBtn.setText(resultHandler.getButtonText(action));
                        actionBtn.setVisibility(View.VISIBLE);
                        // DismissClickListener receives this activity and the result handler.
                        actionBtn.setOnClickListener(new DismissClickListener(this, resultHandler));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
