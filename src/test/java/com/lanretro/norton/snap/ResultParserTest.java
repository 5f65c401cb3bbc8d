/*
 * Tests ResultParser.parseResults on free text: strict mode keeps only words that already carry an
 * http scheme, while non-strict mode also turns a bare host into an http link.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;

import com.google.zxing.client.result.URIParsedResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResultParserTest {

    private static List<String> links(String text, boolean strict) {
        List<String> links = new ArrayList<String>();
        // Each result is cast to URIParsedResult, so any other result type fails the test with a
        // ClassCastException.
        for (Object result : ResultParser.parseResults(text, strict)) {
            links.add(((URIParsedResult) result).getURI());
        }
        return links;
    }

    @Test
    public void strictCountsOnlyWordsWithAScheme() {
        String text = "Menu: http://a.example/menu\nor b.example mailto:c@d.example tel:123 plain";
        // The mailto: and tel: words give no link in either mode.
        assertEquals("[http://a.example/menu, http://b.example]", links(text, false).toString());
        assertEquals("[http://a.example/menu]", links(text, true).toString());
        assertEquals("[]", links("   ", false).toString());
    }
}
