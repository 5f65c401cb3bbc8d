/*
 * Builds Parse_Activity from scanned text passed in its "Parse_Activity.code" extra and checks
 * what it offers. With several links it lists them as rows that open SafeWebActivity, and it adds
 * a web search button and a scan-again row that returns to the scanner. With exactly one link it
 * opens SafeWebActivity at once and finishes. The parse helper is shared with the history test.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ParseActivityTest {

    static Parse_Activity parse(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Parse_Activity.class)
                .putExtra("Parse_Activity.code", code);
        // setup runs the activity through creation to resume, so anything it starts on creation is
        // already queued when this returns.
        return Robolectric.buildActivity(Parse_Activity.class, intent).setup().get();
    }

    @Test
    public void textListsItsLinksAndTheTypesButton() {
        Parse_Activity activity = parse("Menu at http://a.example/menu or b.example");
        ShadowActivity shadow = shadowOf(activity);
        LinearLayout links = (LinearLayout) activity.findViewById(R.id.layoutURLs);
        assertEquals(2, links.getChildCount());
        assertEquals("http://b.example", ((TextView) links.getChildAt(1)).getText().toString());

        links.getChildAt(0).performClick();
        Intent safeWeb = shadow.getNextStartedActivity();
        assertEquals(SafeWebActivity.class.getName(), safeWeb.getComponent().getClassName());
        assertEquals("http://a.example/menu", safeWeb.getStringExtra("SafeWeb.urlquery"));

        // The search button is the first child of the result button row.
        Button search = (Button) ((LinearLayout) activity.findViewById(R.id.result_button_view)).getChildAt(0);
        assertEquals(activity.getString(R.string.button_web_search), search.getText().toString());
        search.performClick();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadow.getNextStartedActivity().getAction());

        activity.findViewById(R.id.linearScanAgain).performClick();
        assertEquals(SnapCaptureActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // Scanning again both starts the scanner and finishes the parse screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneLinkGoesStraightToSafeWeb() {
        Parse_Activity activity = parse("http://a.example/x");
        Intent safeWeb = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafeWebActivity.class.getName(), safeWeb.getComponent().getClassName());
        assertEquals("http://a.example/x", safeWeb.getStringExtra("SafeWeb.urlquery"));
        assertTrue(activity.isFinishing());
    }
}
