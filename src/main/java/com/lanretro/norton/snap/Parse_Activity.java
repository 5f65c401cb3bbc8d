/*
 * Displays the content of a scanned code passed in the launching intent and offers actions for it.
 * onCreate wraps the code in a ZXing Result, picks a ResultHandler by parsed type, shows the
 * handler's display text, and adds one button per handler action. That display text also goes to
 * ResultParser.parseResults. When exactly one URI result comes back, it opens through
 * startSafeWebActivity and the screen closes; otherwise an underlined link view is added for each
 * URI result. finishAfterParse and the touch and focus listeners are inherited from Base_Activity.
 */
package com.lanretro.norton.snap;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.meldelio.aspects.MeldelioAspect;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Parse_Activity extends Base_Activity {
    private static final JoinPoint.StaticPart handleDecodePoint;
    private static final JoinPoint.StaticPart linkMovementPoint;
    private static final JoinPoint.StaticPart buildButtonPoint;

    static {
        Factory localFactory = new Factory(
                "Parse_Activity.java", Parse_Activity.class);
        handleDecodePoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2"
                + "-handleDecodeInternally-com.lanretro.norton.snap.Parse_Activity----void-"),
                112
                );
        linkMovementPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1"
                + "a-addLinkMovementMethod-com.lanretro.norton.snap.Parse_Activity-android.widget.TextView:-t:--void-"),
                218
                );
        buildButtonPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("2"
                + "-BuildDefaultButton-com.lanretro.norton.snap.Parse_Activity----android.widget.Button-"),
                230
                );
    }

    /**
     * Both listeners are created with this activity when the object is constructed, before
     * onCreate. The link views share resultClickListener, and the scan-again row uses
     * scanAgainListener.
     */
    private View.OnClickListener resultClickListener = new ResultClickListener(this);
    private View.OnClickListener scanAgainListener = new ScanAgainClickListener(this);

    /**
     * Raw text of the scanned code, taken from the "Parse_Activity.code" intent extra.
     */
    private String scanCode;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parse);

        // On HONEYCOMB and newer the layout's own title bar is hidden, and ScreenTracker is
        // attached only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hide title bar
            RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
            if (layoutTitle != null) {
                layoutTitle.setVisibility(View.GONE);
            }

            ScreenTracker.attach(this);
        }

        // Set to true unconditionally on every create, before any handler is built.
        finishAfterParse = true;
        scanCode = this.getIntent().getStringExtra("Parse_Activity.code");
        JoinPoint handleJp = Factory.makeJP(handleDecodePoint, this, this);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(handleDecodePoint, handleJp);

        // The Result carries only the text, with no raw bytes, points or format, so the parsed
        // type depends on the text alone.
        com.google.zxing.Result result = new com.google.zxing.Result(scanCode, null, null, null);
        com.google.zxing.client.result.ParsedResult parsedResult = com.google.zxing.client.result.ResultParser.parseResult(result);

        com.google.zxing.client.result.ParsedResultType type = parsedResult.getType();

        com.google.zxing.client.android.result.ResultHandler resultHandler;
        // Each listed ParsedResultType maps to its matching handler, and only the ADDRESSBOOK and
        // TEXT handlers also receive the Result. Any other type falls back to TextResultHandler.
        if (type.equals(com.google.zxing.client.result.ParsedResultType.ADDRESSBOOK)) {
            resultHandler = new com.google.zxing.client.android.result.AddressBookResultHandler(this, parsedResult, result);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.EMAIL_ADDRESS)) {
            resultHandler = new com.google.zxing.client.android.result.EmailAddressResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.TEL)) {
            resultHandler = new com.google.zxing.client.android.result.TelResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.SMS)) {
            resultHandler = new com.google.zxing.client.android.result.SMSResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.CALENDAR)) {
            resultHandler = new com.google.zxing.client.android.result.CalendarResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.WIFI)) {
            resultHandler = new com.google.zxing.client.android.result.WifiResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.URI)) {
            resultHandler = new com.google.zxing.client.android.result.URIResultHandler(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.result.ParsedResultType.TEXT)) {
            resultHandler = new com.google.zxing.client.android.result.TextResultHandler(this, parsedResult, result);
        }
        else {
            // Fall back to the text handler for any other type
            resultHandler = new com.google.zxing.client.android.result.TextResultHandler(this, parsedResult, result);
        }

        TextView contents = (TextView) findViewById(R.id.contents_text_view);
        CharSequence displayContents = resultHandler.getDisplayContents();
        // The size set below drops 1 sp per 4 characters from 32, with a floor of 22: 20
        // characters give 27 sp, and 40 or more give 22 sp.
        contents.setText(displayContents);
        // Shrink the text size for longer contents
        contents.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(22, 32
                - (contents.getText().length() / 4)));
        // strictSecurityCheck is true for every handler type except URI and TEXT, and it is passed
        // on to parseResults.
        com.google.zxing.client.result.ParsedResultType handlerType = resultHandler.getType();
        boolean strictSecurityCheck = (handlerType != com.google.zxing.client.result.ParsedResultType.URI) &&
                (handlerType != com.google.zxing.client.result.ParsedResultType.TEXT);
        List parsedResults = ResultParser
                .parseResults(displayContents.toString(), strictSecurityCheck);
        if (!parsedResults.isEmpty()) {
            // With a single URI result the activity opens it and finishes here, so neither link
            // views nor buttons are built.
            if (parsedResults.size() == 1
                    && ((com.google.zxing.client.result.ParsedResult) parsedResults.get(0)).getType() == com.google.zxing.client.result.ParsedResultType.URI) {
                startSafeWebActivity(((com.google.zxing.client.result.ParsedResult) parsedResults.get(0)).getDisplayResult());
                finish();
                return;
            }
            // Output links if they exist
            LinearLayout layoutLinks = (LinearLayout) findViewById(R.id.layoutURLs);
            // One LayoutParams instance is shared by every link view; its bottom margin of 1 is in
            // pixels.
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
            layoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.bottomMargin = 1;
            TextView textLinks = (TextView) findViewById(R.id.textLinks);

            for (com.google.zxing.client.result.ParsedResult parsedResultItem
                    : (List<com.google.zxing.client.result.ParsedResult>) parsedResults) {
                if (com.google.zxing.client.result.ParsedResultType.URI == parsedResultItem.getType()) {
                    // The links label becomes visible only once a URI result is found.
                    textLinks.setVisibility(View.VISIBLE);
                    TextView link = new TextView(this);
                    link.setLayoutParams(layoutParams);
                    link.setTextColor(getResources().getColor(R.color.link));
                    link.setEnabled(true);

                    // The cast relies on the URI type check just above.
                    com.google.zxing.client.result.URIParsedResult urlItem = (com.google.zxing.client.result.URIParsedResult) parsedResultItem;
                    SpannableString linkText = new SpannableString(urlItem.getURI());
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Add a link movement method when the view has none
                    JoinPoint linkMovementJp = Factory.makeJP(linkMovementPoint, null, null,
                            link);
                    MeldelioAspect.aspectOf();
                    MeldelioAspect.invokeAdvice(linkMovementPoint, linkMovementJp);
                    // The LinkMovementMethod is set only when the view doesn't already have one
                    // and getLinksClickable() returns true.
                    MovementMethod method = link.getMovementMethod();
                    if ((method == null || !(method instanceof LinkMovementMethod))
                            && link
                                    .getLinksClickable()) {
                        link.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    link.setText(linkText, TextView.BufferType.SPANNABLE);
                    // Link text shrinks like the contents but with a floor of 14 sp: a
                    // 60-character URI gives 32 - 15 = 17 sp.
                    link.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(14, 32
                            - (link.getText().length() / 4)));
                    link.setVisibility(View.VISIBLE);
                    link.setOnClickListener(resultClickListener);
                    link.setClickable(true);
                    link.setFocusable(true);
                    link.setOnTouchListener(touchListener);
                    layoutLinks.addView(link);
                }
            }
        }

        // One button per handler action. The same index goes to getButtonText and to
        // ResultButtonListener, so each button's text and action stay paired.
        int buttonCount = resultHandler.getButtonCount();

        ViewGroup buttonView = (ViewGroup) findViewById(R.id.result_button_view);

        // Give the button area the initial focus
        buttonView.requestFocus();
        Button button;

        for (int index = 0; index < buttonCount; index++) {
            // Advice for button building runs once for each button.
            JoinPoint buildButtonJp = Factory.makeJP(buildButtonPoint, this, this);
            MeldelioAspect.aspectOf();
            MeldelioAspect.invokeAdvice(buildButtonPoint, buildButtonJp);
            // density converts the 10 dp bottom margin to pixels; a density of 2.0 gives 20 px.
            float scale = getResources().getDisplayMetrics().density;

            button = new Button(this);
            TableLayout.LayoutParams layoutParamsButton = new TableLayout.LayoutParams();
            layoutParamsButton.height = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParamsButton.width = TableLayout.LayoutParams.MATCH_PARENT;
            layoutParamsButton.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            layoutParamsButton.bottomMargin = (int) (scale * 10.0F);
            button.setLayoutParams(layoutParamsButton);
            button.setBackgroundResource(R.drawable.new_tab_small);
            button.setTextAppearance(this, R.style.button_big_text);
            button.setOnFocusChangeListener(fieldFocusListener);
            button.setOnTouchListener(buttonTouchListener);
            button.setText(resultHandler.getButtonText(index));

            button.setOnClickListener(new com.google.zxing.client.android.result.ResultButtonListener(resultHandler, index));
            buttonView.addView(button);
        }

        // The whole scan-again row takes the click, focus and touch listeners, rather than a
        // separate button.
        LinearLayout scanAgainLinearLayout = (LinearLayout) findViewById(R.id.linearScanAgain);
        scanAgainLinearLayout.setOnClickListener(scanAgainListener);
        scanAgainLinearLayout.setOnFocusChangeListener(focusListener);
        scanAgainLinearLayout.setOnTouchListener(linkTouchListener);
    }
}
