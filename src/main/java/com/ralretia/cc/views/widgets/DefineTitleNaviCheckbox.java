/*
 * Builds a title bar with a left tap area, an optional left icon, a title and a right checkbox by
 * inflating a layout into this RelativeLayout. It then styles the bar from the
 * define_title_navi_checkbox attributes, the same styleable the button variant uses. Taps on the
 * left area reach navigateLeft, and taps on the checkbox reach navigateRight through a separate
 * listener. Every constructor ends in the three-argument one, which runs initLayout before
 * initAttr.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTitleNaviCheckbox extends RelativeLayout implements
		ILayoutInit {

	private Context context;
	private LinearLayout title_navi_left;
	private ImageView title_navi_left_icon;
	private TextView title_navi_name;
	private CheckBox title_navi_checkbox;
	private RelativeLayout parent;
	
	/**
	 * While this is null, taps on the left area and the checkbox are ignored. Both handlers read
	 * it at click time.
	 */
	public NavigateListener navigateListener;

	public void setNavigateListener(NavigateListener navigateListener)
	{
		this.navigateListener = navigateListener;
	}
	/**
	 * Only the left area uses this handler, because the checkbox gets its own listener in
	 * initLayout.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_navi_left:
				if (navigateListener != null) {
					navigateListener.navigateLeft(v);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initAttr writes to the views found by initLayout, so this order cannot be swapped.
	 */
	public DefineTitleNaviCheckbox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
		initAttr(context, attrs);
	}

	public DefineTitleNaviCheckbox(Context context) {
		this(context, null, 0);
	}

	public DefineTitleNaviCheckbox(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * setChecked changes the state without a click, so navigateRight is not called.
	 */
	public void setCheck(boolean checked) {
		title_navi_checkbox.setChecked(checked);
	}

	public void setTitle(String text) {
		title_navi_name.setText(text);
	}

	@Override
	public void initLayout() {
		// The layout is inflated with a null root, so the params passed to addView decide its
		// width and height.
		View view = LayoutInflater.from(context).inflate(
				R.layout.define_title_navi_checkbox, null);
		parent = (RelativeLayout) view
				.findViewById(R.id.define_title_navi_checkbox_parent);
		title_navi_left = (LinearLayout) view
				.findViewById(R.id.title_navi_left);
		title_navi_left_icon = (ImageView) view
				.findViewById(R.id.title_navi_left_icon);
		title_navi_name = (TextView) view.findViewById(R.id.title_navi_name);
		title_navi_checkbox = (CheckBox) view
				.findViewById(R.id.title_navi_checkbox);

		// A CheckBox toggles its checked state before its click listener runs, so the listener can
		// read the new state from v.
		title_navi_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigateListener != null) {
					navigateListener.navigateRight(v);
				}
			}
		});
		title_navi_left.setOnClickListener(onClickListener);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, param);
	}

	@Override
	public void initAttr(Context context, AttributeSet attrs) {
		// navi_btn_img of this shared styleable is not read here.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.define_title_navi_checkbox);
		int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.define_title_navi_checkbox_navi_bg_color:
				// Only a color that is set replaces the background the layout defines; opaque
				// white is -1, so hasValue tells it from the default.
				int bgColor = typedArray.getColor(attr, -1);
				if (typedArray.hasValue(attr)) {
					parent.setBackgroundColor(bgColor);
				}
				break;
			// navi_bg and navi_bg_color both replace the parent's background, so when both are
			// set, the one the loop reaches last wins.
			case R.styleable.define_title_navi_checkbox_navi_bg:
				Drawable bgDrawable = typedArray.getDrawable(attr);
				if (bgDrawable != null) {
					parent.setBackgroundDrawable(bgDrawable);
				}
				break;
			case R.styleable.define_title_navi_checkbox_navi_name_color:
				int nameColor = typedArray.getColor(attr,
						getResources().getColor(android.R.color.white));
				title_navi_name.setTextColor(nameColor);
				break;
			case R.styleable.define_title_navi_checkbox_navi_name:
				// A plain literal instead of a @string reference resolves to text_empty here.
				int titleName = typedArray.getResourceId(attr,
						R.string.text_empty);
				title_navi_name.setText(titleName);
				break;
			case R.styleable.define_title_navi_checkbox_navi_left_img:
				// A value that gives no drawable hides the left icon with GONE, so its space
				// collapses.
				Drawable drawable = typedArray.getDrawable(attr);
				if (drawable == null) {
					title_navi_left_icon.setVisibility(View.GONE);
				} else {
					title_navi_left_icon.setVisibility(View.VISIBLE);
					title_navi_left_icon.setImageDrawable(drawable);
				}
				break;
			case R.styleable.define_title_navi_checkbox_navi_right_visiable:
				// false makes the checkbox INVISIBLE, so it stays in the layout and keeps its
				// space.
				boolean checkboxVisiable = typedArray.getBoolean(attr, true);
				if (checkboxVisiable) {
					title_navi_checkbox.setVisibility(View.VISIBLE);
				} else {
					title_navi_checkbox.setVisibility(View.INVISIBLE);

				}
				break;
			}
		}
		typedArray.recycle();
	}

	/**
	 * This is its own nested type, separate from the NavigateListener types in the other title
	 * widgets.
	 */
	public interface NavigateListener {
		public void navigateLeft(View v);

		public void navigateRight(View v);

		public void navigateEdittext(View v);
	}
}
