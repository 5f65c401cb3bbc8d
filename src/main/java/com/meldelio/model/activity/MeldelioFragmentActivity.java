/*
 * Support-library FragmentActivity base. Its creation, resume, pause and result callbacks are
 * reported to ActivityInterceptor before super runs, and dialog id 2011 is built by DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldelio.DialogFactory;

public class MeldelioFragmentActivity extends FragmentActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are boxed, so a result of 1 for request 5 arrives as [5, 1,
        // data].
        ActivityInterceptor.intercept(this, "onResult", new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInterceptor.intercept(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (2011 == id) {
            // Only 2011 is redirected, and other ids keep FragmentActivity's behaviour.
            return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        ActivityInterceptor.intercept(this, "onPause", null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reported with null arguments, then passed on to super.
        ActivityInterceptor.intercept(this, "onResume", null);
        super.onResume();
    }
}
