/*
 * Shows the EULA screen from its layout. When the device's default locale names a country other
 * than the US, it swaps the five text views to the international EULA strings.
 */
package com.lanretro.mobilesecurity.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.meldelio.model.activity.MeldelioActivity;
import com.lanretro.norton.snap.R;

import java.util.Locale;

public class EulaDisplayView extends MeldelioActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula_display_view_layout);

		/* Outside the US, show the international EULA text. */
		Locale locale = Locale.getDefault();
		// An empty or missing country code keeps the layout's default text. Only a non-empty code
		// other than "US", for example "DE", selects the alternate strings.
		if (locale != null && locale.getCountry() != null && locale.getCountry().length() != 0
                && !locale.getCountry().equals("US")) {
            TextView t = (TextView) findViewById(R.id.text1);
            t.setText(R.string.eula_1_ie);
            t = (TextView) findViewById(R.id.text2);
            t.setText(R.string.eula_2_ie);
            t = (TextView) findViewById(R.id.text3);
            t.setText(R.string.eula_3_ie);
            t = (TextView) findViewById(R.id.text4);
            t.setText(R.string.eula_4_ie);
            t = (TextView) findViewById(R.id.text5);
            t.setText(R.string.eula_5_ie);
        }
    }
}
