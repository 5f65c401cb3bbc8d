/*
 * Activity base that reports onCreate, onResume, onPause and onActivityResult to
 * ActivityInterceptor before the superclass runs. It builds dialog id 2011 through DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.meldelio.DialogFactory;

public class MeldelioActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reported under the name "onResult", not the method's own name. Both codes are boxed to
        // fit the Object array.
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
        // Only this id is taken over, and every other id goes to the default implementation.
        // Dialog creation is never reported to the interceptor.
        if (2011 == id) {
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
        ActivityInterceptor.intercept(this, "onResume", null);
        super.onResume();
    }
}
