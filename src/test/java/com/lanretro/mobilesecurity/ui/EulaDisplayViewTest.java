/*
 * Checks that EulaDisplayView fills its five text views with the US texts when the default locale
 * is the US or has no country, and with the _ie texts for another country such as Germany. Also
 * checks that PrivacyPolicyDisplayView shows the privacy_policy string inside a ScrollView.
 */
package com.lanretro.mobilesecurity.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanretro.norton.snap.R;

@RunWith(RobolectricTestRunner.class)
public class EulaDisplayViewTest {
	private static final int[] VIEWS = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };
	/**
	 * The default locale when the test object is built; it is put back after each test because
	 * shown changes it for the whole JVM.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	private static List<String> shown(Locale locale) {
		// Must be set before setupActivity, which creates and resumes the screen.
		Locale.setDefault(locale);
		Activity a = Robolectric.setupActivity(EulaDisplayView.class);
		List<String> texts = new ArrayList<String>();
		for (int id : VIEWS) {
			texts.add(((TextView) a.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * Reads the expected strings from the application's resources, in the same order as VIEWS.
	 */
	private static List<String> strings(int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(RuntimeEnvironment.getApplication().getString(id));
		}
		return texts;
	}

	@Test
	public void showsTheUsTextsInTheUsOrWithNoCountryAndTheInternationalOnesElsewhere() {
		List<String> us = strings(R.string.eula_1, R.string.eula_2, R.string.eula_3, R.string.eula_4, R.string.eula_5);
		assertEquals(us, shown(Locale.US));
		assertEquals(us, shown(new Locale("en")));
		assertEquals(strings(R.string.eula_1_ie, R.string.eula_2_ie, R.string.eula_3_ie, R.string.eula_4_ie,
				R.string.eula_5_ie), shown(Locale.GERMANY));
	}

	@Test
	public void privacyPolicyViewShowsThePolicy() {
		Activity a = Robolectric.setupActivity(PrivacyPolicyDisplayView.class);
		// Takes the content view's first child to be the ScrollView, and that ScrollView's first
		// child to be the policy text.
		ScrollView page = (ScrollView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.privacy_policy), ((TextView) page.getChildAt(0)).getText().toString());
	}
}
