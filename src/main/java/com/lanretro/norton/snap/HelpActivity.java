/*
 * Help screen with a body text containing one feedback link, and three section titles. Tapping a
 * title opens HelpInfoActivity with that section's layout id in the HELP_INFO extra.
 * HelpInfoActivity then picks its content by that id.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.FeatureActivity;

public class HelpActivity extends FeatureActivity implements View.OnClickListener {
    private final String TAG = "HelpActivity";
    private TextView scanTitleView, barcodeTitleView, permissionTitleView;

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick Triggered");
        Intent intent = new Intent();
        // Views are matched by identity against the three stored titles; for any other view the
        // extra is left unset.
        if (v.equals(scanTitleView)) {
            intent.putExtra("com.lanretro.norton.snap.HELP_INFO", R.layout.help_scan_activity);
        } else if (v.equals(barcodeTitleView)) {
            intent.putExtra("com.lanretro.norton.snap.HELP_INFO", R.layout.help_barcodes_activity);
        } else if (v.equals(permissionTitleView)) {
            intent.putExtra("com.lanretro.norton.snap.HELP_INFO", R.layout.help_permission_activity);
        }
        intent.setClass(getApplicationContext(), HelpInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate called");
        setContentView(R.layout.help_activity);
        TextView textView = (TextView) findViewById(R.id.help_contents);
        /**
         * Since we need the cross launch the URL within the feature,
         * using SpannableString
         */
        SpannableString styledString = new SpannableString(getString(R.string.help_content));
        URLSpan url = new URLSpan(getString(R.string.feedback_snap_url));
        // Characters 263 to 268 of help_content become the link, six characters with the end
        // exclusive. The span depends on the string's exact wording, so editing help_content or a
        // translation can move the link, or throw if the text becomes shorter than 269 characters.
        styledString.setSpan(url, 263, 269, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(styledString);
        //text view requires movementMethod to enable cross app launching
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // onClick compares against these fields, so they are assigned before the listeners are
        // attached.
        scanTitleView = (TextView)findViewById(R.id.scan_title);
        barcodeTitleView = (TextView)findViewById(R.id.barcode_title);
        permissionTitleView = (TextView)findViewById(R.id.android_permission_title);
        scanTitleView.setOnClickListener(this);
        barcodeTitleView.setOnClickListener(this);
        permissionTitleView.setOnClickListener(this);
    }


}
