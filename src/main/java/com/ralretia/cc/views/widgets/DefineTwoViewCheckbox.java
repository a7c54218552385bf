/*
 * Wraps an inflated row holding two text labels and a radio button, so that tapping anywhere on
 * the row checks the button and every check-state change is passed to one registered listener. All
 * constructors chain to the three-argument one, which inflates the layout before reading XML
 * attributes, because attribute handling writes into the views that inflation looks up. The
 * attributes can set either label's text and the row's background, and empty strings are skipped.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;
import com.ralretia.cc.utils.AppLog;

public class DefineTwoViewCheckbox extends RelativeLayout implements ILayoutInit {
    private Context context;
    private RelativeLayout layout_parent;
    private TextView text_1;
    private TextView text_2;
    private RadioButton checkBox;
    private View view;

    /**
     * Receives every check-state change of the inner button; while null, changes are silently
     * dropped.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public DefineTwoViewCheckbox(Context context) {
        this(context, null);
    }

    public DefineTwoViewCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefineTwoViewCheckbox(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
        // Must run after initLayout, since it writes to text_1, text_2 and layout_parent, which
        // are null until the layout is inflated.
        initAttr(context, attrs);
    }

    public void initLayout() {
        // Inflating with a null parent drops the XML root's layout_* attributes, so explicit
        // MATCH_PARENT by WRAP_CONTENT params are supplied on addView below.
        view = LayoutInflater.from(context).inflate(R.layout.define_twoview_checkbox_layout, null);
        layout_parent = (RelativeLayout) view.findViewById(R.id.layout_parent);
        text_1 = (TextView) view.findViewById(R.id.text_1);
        text_2 = (TextView) view.findViewById(R.id.text_2);
        checkBox = (RadioButton) view.findViewById(R.id.checkbox);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // A row tap only ever checks the button and never clears it, matching how a RadioButton
        // itself reacts to a tap; clearing needs setCheckBox(false).
        layout_parent.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
            }
        });
        // Fires for user taps and for programmatic setChecked calls alike, so setCheckBox also
        // reaches the outer listener whenever the state really changes.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * Changing the state here notifies onCheckedChangeListener just as a tap would.
     */
    public void setCheckBox(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void initAttr(Context context,
                         AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.define_two_textview_checkbox);
        int indexCount = typedArray.getIndexCount();
        // Only attributes actually present are visited through getIndex, so unset ones leave the
        // inflated layout's defaults in place.
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.define_two_textview_checkbox_two_text_one:
                    String textOne = typedArray.getString(index);
                    if (!TextUtils.isEmpty(textOne)) {
                        text_1.setText(textOne);
                    }
                    break;
                case R.styleable.define_two_textview_checkbox_two_text_two:
                    String textTwo = typedArray.getString(index);
                    if (!TextUtils.isEmpty(textTwo)) {
                        text_2.setText(textTwo);
                    }
                    break;
                case R.styleable.define_two_textview_checkbox_two_bg:
                    Drawable background = typedArray.getDrawable(index);

                    if (background != null) {
                        AppLog.e("lksdlfkjasdlfkjasdflkajsdf");
                        // The drawable goes on the inner row, not on this outer layout, so it
                        // covers the area that also takes row taps.
                        layout_parent.setBackgroundDrawable(background);

                    } else {
                        AppLog.e("111111111");
                    }
                    break;

                default:
                    break;
            }
        }
        // The array goes back to the shared pool here and must not be read after this call.
        typedArray.recycle();
    }

    /**
     * buttonView in callbacks is the inner RadioButton, not this widget.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }
}
