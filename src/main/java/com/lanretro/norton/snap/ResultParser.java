/*
 * Splits a text on whitespace and keeps each word that ZXing's ResultParser reads as a URI
 * containing "://", in the order of the text. In strict mode the SCHEME pattern filters the words
 * before ZXing sees them.
 */
package com.lanretro.norton.snap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the links in a text: each whitespace-separated word that ZXing parses as a URI with a host
 * ("scheme://host..."; ZXing adds "http://" to a bare host). A word such as "Note:" is no link.
 */
class ResultParser
{
    static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://");

    /**
     * @param strict when set, only words that start with a scheme ("http://...") count as links;
     *               otherwise a bare host such as "example.com" counts too
     * @return the links, as ZXing ParsedResults of type URI, in the order of the text
     */
    static List parseResults(final String text, final boolean strict) {
        List results = new ArrayList();
        // Trimming first keeps leading whitespace from making an empty first word. An all-blank
        // text still yields one empty word, which the length test skips.
        for (String word : text.trim().split("\\s+")) {
            if (word.length() == 0 || (strict && !SCHEME.matcher(word).find())) {
                continue;
            }
            ParsedResult parsed = com.google.zxing.client.result.ResultParser.parseResult(
                    new Result(word, null, null, null));
            if (parsed.getType() == ParsedResultType.URI
                    && ((URIParsedResult) parsed).getURI().contains("://")) {
                results.add(parsed);
            }
        }
        return results;
    }
}
