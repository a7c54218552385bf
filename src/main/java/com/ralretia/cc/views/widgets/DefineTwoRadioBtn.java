/*
 * Wraps a RadioGroup holding two RadioButtons, inflated from a layout into this RelativeLayout,
 * and reports the choice as a position: 0 for the first button and 1 otherwise. initAttr applies
 * the button texts and the group background from the switch_radiobtn_style attributes. The group's
 * change listener forwards each change to the OnCheckedChangeListener set on this view, and
 * getStatus reads the same mapping on demand.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTwoRadioBtn extends RelativeLayout implements ILayoutInit {
	private RadioGroup switch_btn_layout;
	private RadioButton switch_btn_one;
	private RadioButton switch_btn_two;
	/**
	 * This is the nested interface declared below, not RadioGroup's. It is read on each change, so
	 * it can be set after construction.
	 */
	private OnCheckedChangeListener onCheckedChangeListener;
	private Context context;
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
	
	public DefineTwoRadioBtn(Context context) {
		this(context, null);
	}
	
	public DefineTwoRadioBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initLayout has to run before initAttr, which sets text and background on the views it finds.
	 */
	public DefineTwoRadioBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
		initAttr(context, attrs);
	}

	@Override
	public void initLayout() {
		View view = LayoutInflater.from(context).inflate(R.layout.define_two_radiobtn, null);
		switch_btn_layout = (RadioGroup) view.findViewById(R.id.switch_btn_layout);
		switch_btn_one = (RadioButton) view.findViewById(R.id.switch_btn_one);
		switch_btn_two = (RadioButton) view.findViewById(R.id.switch_btn_two);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		
		// The name is fully qualified because the nested OnCheckedChangeListener hides
		// RadioGroup's interface in this class.
		switch_btn_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the first button maps to 1, so even -1, which a cleared group
				// reports, comes out as 1.
				if (checkedId == R.id.switch_btn_one) {
					if (onCheckedChangeListener != null) {
						onCheckedChangeListener.onCheckedChanged(0);
					}
				} else {
					if (onCheckedChangeListener != null) {
						onCheckedChangeListener.onCheckedChanged(1);
					}
				}
			}
		});
	}
	
	/**
	 * The check is against the first button only: with nothing checked, getCheckedRadioButtonId
	 * returns -1, so this returns 1.
	 */
	public int getStatus(){
		return switch_btn_layout.getCheckedRadioButtonId()==R.id.switch_btn_one?0:1;
	}

	@Override
	public void initAttr(Context context, AttributeSet attrs) {
		// Empty or missing texts keep the layout's text.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.switch_radiobtn_style);
		// index 0: first button text
		String switchOne = typedArray.getString(R.styleable.switch_radiobtn_style_radio_one);
		
		if(!TextUtils.isEmpty(switchOne))
		{
			switch_btn_one.setText(switchOne);
		}
		// index 1: second button text
		String switchTwo = typedArray.getString(R.styleable.switch_radiobtn_style_radio_two);
		if(!TextUtils.isEmpty(switchTwo))
		{
			switch_btn_two.setText(switchTwo);
		}
		
		
		// index 2: group background
		Drawable bg = typedArray.getDrawable(R.styleable.switch_radiobtn_style_radio_bg);
		// With no drawable, the group keeps the background from the layout.
		if (bg != null) {
			switch_btn_layout.setBackgroundDrawable(bg);
		}
		
		typedArray.recycle();
	}
	
	public interface OnCheckedChangeListener{
		public void onCheckedChanged(int position);
	}
}
