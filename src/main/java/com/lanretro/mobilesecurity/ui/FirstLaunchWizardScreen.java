/*
 * Runs the first-launch agreement screen. Tapping the agree button records EULA acceptance in the
 * default shared preferences, plus the collector opt-in when its box is ticked, then triggers a
 * ping, returns RESULT_OK and closes. Touches on the two link texts open the EULA or privacy
 * policy screens without closing this one, so the user returns here to agree.
 */
package com.lanretro.mobilesecurity.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldelio.model.activity.MeldelioActivity;
import com.lanretro.norton.snap.sdk.PingHelper;
import com.lanretro.norton.snap.sdk.TelemetryReporter;
import com.lanretro.norton.snap.R;

public class FirstLaunchWizardScreen extends MeldelioActivity implements View.OnClickListener, View.OnTouchListener {

	@Override
	public void onClick(View button) 
	{

		switch (button.getId())
		{
			case R.id.first_launch_wizard_agree_btn:
				
				//store the fact that the user agreed to the EULA.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor prefsEditor = prefs.edit();
								
				CheckBox check = (CheckBox) findViewById(R.id.allow_collector_check_box);
				// The opt-in key is written only when the box is ticked. An unticked box leaves
				// any earlier stored value in place and sends no preference-change report.
				if (check.isChecked())
				{
					prefsEditor.putBoolean("preferences_NCW", check.isChecked());
					TelemetryReporter.sendPreferenceChanged(this, "preferences_NCW", check.isChecked());
                }
				prefsEditor.putBoolean("preferences_EULA", true);
				// commit() writes the values synchronously, before the ping is triggered and the
				// result is set.
				prefsEditor.commit();
				PingHelper.triggerPing(this, false, false);
		        
                //return RESULT_OK to the caller.
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                break;
            default:
                break;
        }
        // Any click finishes the screen. Only the agree button sets RESULT_OK, so any other id
        // leaves the caller with the activity's default result.
        finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch_wizard_screen_layout);
        
		Button btn = (Button)findViewById(R.id.first_launch_wizard_agree_btn);
		btn.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.first_wizard_link_text);
		tv.setOnTouchListener(this);
		
		tv = (TextView)findViewById(R.id.privacy_policy_link_text);
		tv.setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Only the end of a tap opens a page: a press, a drag or a cancelled touch opens nothing.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		Intent i;
		switch(v.getId())
		{
			case R.id.first_wizard_link_text:
					
				i = new Intent();					
				i.setClass(this, EulaDisplayView.class);			
				startActivity(i);
				break;

			case R.id.privacy_policy_link_text:
				
					
				i = new Intent();					
				i.setClass(this, PrivacyPolicyDisplayView.class);			
				startActivity(i);
				break;

            default:
                break;
        }
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// after a link opens.
		return false;
	}

}
