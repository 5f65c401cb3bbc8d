/*
 * A checkbox preference whose title can wrap onto several lines: each time its row is bound, it
 * reports the call to the aspect class through an AspectJ join point, lets the superclass fill the
 * view, then changes the title.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.meldelio.aspects.MeldelioAspect;

public class SnapCheckBoxPreference extends CheckBoxPreference
{
    // Woven join point for onBindView, reported to the Meldelio aspect
    private static final JoinPoint.StaticPart onBindViewStaticPart;

    /**
     * Builds the static part once, when the class loads, so each onBindView call only creates its
     * own join point.
     */
    static
    {
        Factory factory = new Factory("SnapCheckBoxPreference.java", SnapCheckBoxPreference.class);
        onBindViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4-onBindView-com.lanretro.norton.snap.SnapCheckBoxPreference-android.view.View:-view:--void-"),
                24);
    }

    public SnapCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SnapCheckBoxPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view)
    {
        // Passes this as both executing and target object, with the view as the sole argument.
        JoinPoint joinPoint = Factory.makeJP(onBindViewStaticPart, this, this, view);
        MeldelioAspect.aspectOf();
        MeldelioAspect.invokeAdvice(onBindViewStaticPart, joinPoint);
        super.onBindView(view);
        // Runs after super.onBindView has filled the row.
        TextView title = (TextView)view.findViewById(android.R.id.title);
        title.setSingleLine(false);
    }

}
