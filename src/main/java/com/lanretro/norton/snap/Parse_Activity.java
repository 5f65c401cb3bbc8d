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

    private View.OnClickListener resultClickListener = new ResultClickListener(this);
    private View.OnClickListener scanAgainListener = new ScanAgainClickListener(this);

    private String scanCode;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parse);

        if (Build.VERSION.SDK_INT > 10) {
            // Hide title bar
            RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
            if (layoutTitle != null) {
                layoutTitle.setVisibility(View.GONE);
            }

            ScreenTracker.attach(this);
        }

        finishAfterParse = true;
        scanCode = this.getIntent().getStringExtra("Parse_Activity.code");
        JoinPoint handleJp = Factory.makeJP(handleDecodePoint, this, this);
        MeldelioAspect.aspectOf();
        MeldelioAspect.a(handleDecodePoint, handleJp);

        com.google.zxing.l result = new com.google.zxing.l(scanCode);
        com.google.zxing.client.a.m parsedResult = com.google.zxing.client.a.o.b(result);

        com.google.zxing.client.a.n type = parsedResult.l();

        com.google.zxing.client.android.b.g resultHandler;
        if (type.equals(com.google.zxing.client.a.n.a)) {
            resultHandler = new com.google.zxing.client.android.b.a_2(this, parsedResult, result);
        }
        else if (type.equals(com.google.zxing.client.a.n.b)) {
            resultHandler = new com.google.zxing.client.android.b.d(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.g)) {
            resultHandler = new com.google.zxing.client.android.b.e(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.h)) {
            resultHandler = new com.google.zxing.client.android.b.i(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.i)) {
            resultHandler = new com.google.zxing.client.android.b.h(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.j)) {
            resultHandler = new com.google.zxing.client.android.b.c(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.d)) {
            resultHandler = new com.google.zxing.client.android.b.k(this, parsedResult);
        }
        else if (type.equals(com.google.zxing.client.a.n.e)) {
            resultHandler = new com.google.zxing.client.android.b.j(this, parsedResult, result);
        }
        else {
            // Fall back to the text handler for any other type
            resultHandler = new com.google.zxing.client.android.b.j(this, parsedResult, result);
        }

        @SuppressWarnings("unused")
        View layoutURLs = findViewById(R.id.layoutText);

        TextView contents = (TextView) findViewById(R.id.contents_text_view);
        CharSequence displayContents = resultHandler.b();
        contents.setText(displayContents);
        // Shrink the text size for longer contents
        contents.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(22, 32
                - (contents.getText().length() / 4)));
        com.google.zxing.client.a.n handlerType = resultHandler.d();
        boolean strictSecurityCheck = (handlerType != com.google.zxing.client.a.n.d) &&
                (handlerType != com.google.zxing.client.a.n.e);
        List parsedResults = ResultParser
                .parseResults(displayContents.toString(), strictSecurityCheck);
        if (!parsedResults.isEmpty()) {
            if (parsedResults.size() == 1
                    && ((com.google.zxing.client.a.m) parsedResults.get(0)).l() == com.google.zxing.client.a.n.d) {
                startSafeWebActivity(((com.google.zxing.client.a.m) parsedResults.get(0)).k());
                finish();
                return;
            }
            // Output links if they exist
            LinearLayout layoutLinks = (LinearLayout) findViewById(R.id.layoutURLs);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
            layoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = TableLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.bottomMargin = 1;
            TextView textLinks = (TextView) findViewById(R.id.textLinks);

            for (com.google.zxing.client.a.m parsedResultItem
                    : (List<com.google.zxing.client.a.m>) parsedResults) {
                if (com.google.zxing.client.a.n.d == parsedResultItem.l()) {
                    textLinks.setVisibility(View.VISIBLE);
                    TextView link = new TextView(this);
                    link.setLayoutParams(layoutParams);
                    link.setTextColor(getResources().getColor(R.color.link));
                    link.setEnabled(true);

                    com.google.zxing.client.a.t urlItem = (com.google.zxing.client.a.t) parsedResultItem;
                    SpannableString link_text = new SpannableString(urlItem.a());
                    link_text.setSpan(new UnderlineSpan(), 0, link_text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Add a link movement method when the view has none
                    JoinPoint linkMovementJp = Factory.makeJP(linkMovementPoint, null, null,
                            link);
                    MeldelioAspect.aspectOf();
                    MeldelioAspect.a(linkMovementPoint, linkMovementJp);
                    MovementMethod method = link.getMovementMethod();
                    if ((method == null || !(method instanceof LinkMovementMethod))
                            && link
                                    .getLinksClickable()) {
                        link.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    link.setText(link_text, TextView.BufferType.SPANNABLE);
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

        int buttonCount = resultHandler.a();

        ViewGroup buttonView = (ViewGroup) findViewById(R.id.result_button_view);

        // Give the button area the initial focus
        buttonView.requestFocus();
        Button button;

        for (int x2 = 0; x2 < buttonCount; x2++) {
            JoinPoint buildButtonJp = Factory.makeJP(buildButtonPoint, this, this);
            MeldelioAspect.aspectOf();
            MeldelioAspect.a(buildButtonPoint, buildButtonJp);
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
            button.setText(resultHandler.a(x2));

            button.setOnClickListener(new com.google.zxing.client.android.b.f(resultHandler, x2));
            buttonView.addView(button);
        }

        LinearLayout scanAgainLinearLayout = (LinearLayout) findViewById(R.id.linearScanAgain);
        scanAgainLinearLayout.setOnClickListener(scanAgainListener);
        scanAgainLinearLayout.setOnFocusChangeListener(focusListener);
        scanAgainLinearLayout.setOnTouchListener(linkTouchListener);
    }
}
