/*
 * ListActivity base that reports creation, resume, pause, activity results and list item clicks to
 * ActivityInterceptor before the superclass runs. It builds dialog id 2011 through DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.meldelio.DialogFactory;

public class MeldelioListActivity extends ListActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
            // Other ids go to ListActivity's implementation, and no dialog request is reported.
            return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position is boxed as Integer and the id as Long. A click on row 3 with id 42 arrives
        // as [list, view, 3, 42L].
        ActivityInterceptor.intercept(this, "onListItemClick", new Object[]{l, v, Integer.valueOf(position), Long.valueOf(id)});
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        // The pause is reported with null arguments before super runs.
        ActivityInterceptor.intercept(this, "onPause", null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityInterceptor.intercept(this, "onResume", null);
        super.onResume();
    }
}
