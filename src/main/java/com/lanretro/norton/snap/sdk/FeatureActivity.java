/*
 * Base activity that swaps the action bar title for a custom TextView with a back arrow. It keeps
 * that view's text in step with the title.
 */
package com.lanretro.norton.snap.sdk;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanretro.norton.snap.R;

public abstract class FeatureActivity extends AppCompatActivity {

    /**
     * Does nothing unless onCreate has installed the custom view, because getCustomView is null
     * before then.
     */
    public  void setActionBarTitle(CharSequence title){
        ActionBar ab=getSupportActionBar();
        if(ab!=null) {
            TextView textView=(TextView)ab.getCustomView();
            if(textView!=null){
                textView.setText(title);
            }
        }
    }

    /**
     * When super finds no parent to go up to, the activity finishes instead. This always returns
     * true, so the up press is always consumed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        boolean result=super.onSupportNavigateUp();
        if(!result){
            finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_Norton_Snap_ActionBar);
        ActionBar ab=getSupportActionBar();
        if(ab!=null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back);

            ab.setElevation(0f);
            ab.setCustomView(R.layout.view_action_bar_title);

            // The built-in title is hidden below, so any title already set is copied into the
            // custom view first.
            if(!TextUtils.isEmpty(ab.getTitle())){
                setActionBarTitle(ab.getTitle());
            }

            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }
}
