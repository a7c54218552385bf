/*
 * Shows a string in a TextView and, when a marker type is set in XML, colours the leading part of
 * the string green. The constructor reads the marker index once, and setTextColor uses it to pick
 * between a spanned result and plain text.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralretia.cc.R;

public class DefineColorTextView extends TextView {

    /**
     * Index into regulars chosen by the color_text_type attribute; -1 means no marker is in use.
     */
    private int type = -1;

    /**
     * Marker strings that the type attribute selects from; only index 0 exists, so any type of 1
     * or more falls through to plain text.
     */
    private String[] regulars = {"#"};

    public DefineColorTextView(Context context) {
        this(context, null, 0);
    }

    public DefineColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefineColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.define_color_textview);
        // An unset attribute keeps -1, so setTextColor falls back to plain text.
        type = typedArray.getInt(R.styleable.define_color_textview_color_text_type, -1);
        typedArray.recycle();
    }

    public void setTextColor(String text) {
        if (type != -1 && type < regulars.length) {
            // colour the prefix up to and including the second marker
            int index = text.indexOf(regulars[type], 1);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
            // The end is exclusive, so index + 1 includes the marker itself. For "#12#abc" the
            // span covers 0..4, which is "#12#".
            builder.setSpan(greenSpan, 0, index + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
        } else {
            setText(text);
        }
    }
}
