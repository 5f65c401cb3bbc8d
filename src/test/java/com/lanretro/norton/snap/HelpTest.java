/*
 * Opens HelpActivity and checks that its help text carries one link to the feedback address, set
 * over the word "online". It then clicks each of the three topic titles, builds HelpInfoActivity
 * from the intent each click starts, and checks that screen's action bar title and body text.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the help text with its feedback link, and the three topics. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpLinksFeedbackAndOpensEachTopic() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        Spanned text = (Spanned) ((TextView) help.findViewById(R.id.help_contents)).getText();
        // Only the first URLSpan is checked; its span start and end mark the linked words within
        // the text.
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals(help.getString(R.string.feedback_snap_url), link.getURL());
        assertEquals("online", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        // The three arrays run in parallel: index i pairs a title view with the string the info
        // screen shows as its title and the string it shows as its body.
        int[] titles = {R.id.scan_title, R.id.barcode_title, R.id.android_permission_title};
        int[] names = {R.string.help_scan, R.string.help_2d_barcodes, R.string.help_android_permission};
        int[] texts = {R.string.help_scan_text, R.string.help_barcodes_text, R.string.help_permission_text};
        for (int i = 0; i < titles.length; i++) {
            help.findViewById(titles[i]).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            HelpInfoActivity info = Robolectric.buildActivity(HelpInfoActivity.class, intent).setup().get();
            assertEquals(help.getString(names[i]),
                    ((TextView) info.getSupportActionBar().getCustomView()).getText().toString());
            // The body is read as the first child of the content frame.
            TextView content = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(help.getString(texts[i]), content.getText().toString());
        }
    }
}
