/*
 * Shows the privacy policy screen by inflating its layout; all content comes from that layout,
 * with no locale switching or input handling.
 */
package com.lanretro.mobilesecurity.ui;

import android.os.Bundle;

import com.meldelio.model.activity.MeldelioActivity;
import com.lanretro.norton.snap.R;

public class PrivacyPolicyDisplayView extends MeldelioActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_display_view_layout);

	}

}
