package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretia.cc.R;

/**
 * Title bar search box: a left image, the text (id middleText, the part listeners are set on) and
 * a delete icon that shows while there is text and clears it.
 */
public class TNEditTextDel extends LinearLayout {
	private ImageView leftImg;
	private EditText middleText;
	private ImageView deleteImg;

	public TNEditTextDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tn_edittext_del, this);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		middleText = (EditText) findViewById(R.id.middleText);
		deleteImg = (ImageView) findViewById(R.id.deleteImg);
		middleText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				deleteImg.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				middleText.setText("");
			}
		});
	}

	public void addOnEditorActionListener(TextView.OnEditorActionListener listener) {
		middleText.setOnEditorActionListener(listener);
	}

	public void addOnClickListener(OnClickListener listener) {
		middleText.setOnClickListener(listener);
	}

	public void setHint(int resId) {
		middleText.setHint(resId);
	}

	public void setViewVisiable(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * The image always sits left of the text; position is not used.
	 */
	public void setLeftImg(int resId, int position) {
		leftImg.setImageResource(resId);
		leftImg.setVisibility(View.VISIBLE);
	}

	public String getContent() {
		return middleText.getText().toString();
	}

	/**
	 * Not focusable, so the first tap goes to the click listener.
	 */
	public void setReadOnly() {
		middleText.setFocusable(false);
	}

	public void getFocus() {
		middleText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(middleText, InputMethodManager.SHOW_IMPLICIT);
	}
}
