/*
 * Abstract ActivityGroup base with the same hooks as MeldelioActivity. Lifecycle and result
 * callbacks go to ActivityInterceptor first and then to super, and dialog id 2011 comes from
 * DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.meldelio.DialogFactory;

public abstract class MeldelioActivityGroup extends ActivityGroup {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityInterceptor.intercept(this, "onResult", new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state, null on a fresh start, is the only argument.
        ActivityInterceptor.intercept(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Other ids fall through to ActivityGroup's own onCreateDialog, unreported.
        if (2011 == id) {
            return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        // Callbacks without parameters pass null rather than an empty array.
        ActivityInterceptor.intercept(this, "onPause", null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityInterceptor.intercept(this, "onResume", null);
        super.onResume();
    }
}
