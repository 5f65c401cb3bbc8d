/*
 * PreferenceActivity base with the same reporting as MeldelioListActivity. Creation, resume,
 * pause, activity results and list item clicks reach ActivityInterceptor before super, and dialog
 * id 2011 comes from DialogFactory.
 */
package com.meldelio.model.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.meldelio.DialogFactory;

public class MeldelioPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sent as "onResult", with both codes boxed ahead of the returned intent.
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
            // Every other id is left to PreferenceActivity.
            return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // PreferenceActivity extends ListActivity, so this click hook exists. Row 0 with id 7
        // arrives as [list, view, 0, 7L].
        ActivityInterceptor.intercept(this, "onListItemClick", new Object[]{l, v, Integer.valueOf(position), Long.valueOf(id)});
        super.onListItemClick(l, v, position, id);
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
