/*
 * ExpandableListActivity base that reports creation, resume, pause and activity results to
 * ActivityInterceptor ahead of the superclass. It supplies dialog id 2011 from DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.meldelio.DialogFactory;

public class MeldelioExpandableListActivity extends ExpandableListActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The interceptor sees requestCode, resultCode and data at indexes 0, 1 and 2 under
        // "onResult".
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
        // Any id other than 2011 reaches ExpandableListActivity's default handling.
        if (2011 == id) {
            return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        // The interceptor sees the pause before the framework does. The same order holds for
        // onResume.
        ActivityInterceptor.intercept(this, "onPause", null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityInterceptor.intercept(this, "onResume", null);
        super.onResume();
    }
}
