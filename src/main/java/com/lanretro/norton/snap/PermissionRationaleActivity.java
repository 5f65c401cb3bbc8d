/*
 * Takes its layout id, the permissions and the intent to start on success from its launch intent's
 * extras. The grant button's listener makes the request, and the answer arrives in
 * onRequestPermissionsResult. If all are granted, the passed intent starts and this screen
 * finishes; otherwise the app's settings open and this screen stays.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains why a permission is needed. Its button asks again, or opens the app's settings when
 * the system will not ask any more; once granted, the intent passed in is started.
 */
public class PermissionRationaleActivity extends AppCompatActivity {

    PermissionUtils permissionHelper;

    String[] permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIntent().getIntExtra("pa_layout_ID", 0));
        permissions = getIntent().getStringArrayExtra("pa_permissions");
        permissionHelper = new PermissionUtils();
        findViewById(R.id.grant_access_btn).setOnClickListener(new PermissionRationaleClickListener(this));
    }

    void onPermissionsGranted() {
        startActivity((Intent) getIntent().getParcelableExtra("pa_activity_on_grant"));
        finish();
    }

    void onPermissionsDenied() {
        permissionHelper.openAppSettings(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored, so a request meant to be handled here
        // must use 99.
        if (requestCode == 99) {
            if (permissionHelper.allGranted(grantResults)) {
                onPermissionsGranted();
            } else {
                onPermissionsDenied();
            }
        }
    }
}
