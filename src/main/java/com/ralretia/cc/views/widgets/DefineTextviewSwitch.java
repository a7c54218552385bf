/*
 * Labelled on/off row: a flag text beside a CheckBox, with the label, background and initial state
 * set from XML. Checked-state changes are forwarded to an optional OnSwitchChangeListener, and
 * callers can set the state with setStatus or lock it with setCheckEnable.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTextviewSwitch extends RelativeLayout implements ILayoutInit {

    private Context                             context;

    private TextView                            define_textview_flag;
    /**
     * The CheckBox that holds the switch state; its change listener is set once in initLayout.
     */
    private CheckBox                            definte_textview_switch;
    private View                                view;

    /**
     * Stays null until set, so changes made during construction, including the XML initial state,
     * reach no listener.
     */
    private OnSwitchChangeListener  switchChangeListener;




    public void setOnSwitchChangeListener(OnSwitchChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
    }

    public DefineTextviewSwitch(Context context) {
        this(context, null, 0);
    }
    public DefineTextviewSwitch(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public DefineTextviewSwitch(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initLayout();
        // initAttr sets the text, background and checked state on the child views, so the layout
        // must be inflated first.
        initAttr(context, attributeSet);
    }

    @Override
    public void initLayout() {
        view = LayoutInflater.from(context).inflate(R.layout.define_text_view_switch, null);

        define_textview_flag = (TextView) view.findViewById(R.id.define_textview_flag);
        definte_textview_switch = (CheckBox) view.findViewById(R.id.definte_textview_switch);

        // Fires for both user taps and setChecked calls whenever the state actually changes, and
        // passes the new state on.
        definte_textview_switch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(switchChangeListener != null){
                    switchChangeListener.onSwitchChanged(isChecked);
                }
            }
        });

        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(view, params);
    }

    /**
     * Going through setChecked means a registered listener is notified if the state changes;
     * setting the same state again produces no callback.
     */
    public void setStatus(boolean flag){
        definte_textview_switch.setChecked(flag);
    }

    public void setCheckEnable(boolean flag){
        definte_textview_switch.setEnabled(flag);
    }

    @Override
    public void initAttr(final Context context, AttributeSet attributeSet) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.define_textview_switch_style);

        // flag text
        String flag_text = typedArray.getString(R.styleable.define_textview_switch_style_switch_flag);
        if(!TextUtils.isEmpty(flag_text)){
            define_textview_flag.setText(flag_text);
        }

        // background
        Drawable background = typedArray.getDrawable(R.styleable.define_textview_switch_style_switch_bg);
        if(background != null){
            // The background is set on the inflated row view rather than on this container.
            view.setBackgroundDrawable(background);
        }

        // initial switch state
        boolean flag_open = typedArray.getBoolean(R.styleable.define_textview_switch_style_switch_open, false);
        // The switch starts unchecked unless switch_open is true.
        definte_textview_switch.setChecked(flag_open);

        typedArray.recycle();
    }

    /**
     * Receives the new checked state after each change.
     */
    public interface OnSwitchChangeListener{
        void onSwitchChanged(boolean flag);
    }
}
