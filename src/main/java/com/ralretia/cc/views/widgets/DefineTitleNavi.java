/*
 * Builds a title bar with a left tap area, a title, an edit box and a right icon by inflating a
 * layout into this RelativeLayout, then styles those children from the define_title_navi XML
 * attributes. Taps on the left area and the right icon, and the edit box's search action, are all
 * passed to the one NavigateListener held in navigateListener. Every constructor ends in the
 * three-argument one, which runs initLayout before initAttr. The public setters and getters only
 * work on the child views that initLayout looked up.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;

public class DefineTitleNavi extends RelativeLayout implements ILayoutInit {

	private View view;
	private Context context;
	private TextView title_navi_name;
	private LinearLayout title_navi_left;
	private ImageView title_navi_left_icon;
	private TNEditTextDel title_navi_edittext;
	private ImageView title_navi_right_icon;

	 
	/**
	 * This is the only receiver for the bar's events, and clicks and search actions are dropped
	 * while it is null. The handlers read the field each time an event arrives, so the listener
	 * can be set or swapped after construction.
	 */
	public NavigateListener navigateListener;
	public void setNavigateListener(NavigateListener navigateListener) {
		this.navigateListener = navigateListener;
	}
	/**
	 * One handler serves the left area and the right icon, and after setEditTextClick it also
	 * serves the edit box. It picks the callback from the id of the view that was clicked.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_navi_left:
				if (navigateListener!=null) {
					navigateListener.navigateLeft(v);
				}
				break;
			case R.id.title_navi_right_icon:
				if (navigateListener!=null) {
					navigateListener.navigateRight(v);
				}
				break;
			// This case passes the inflated root view to navigateEdittext, not the view that was
			// clicked.
			case R.id.middleText:
				if (navigateListener!=null) {
					navigateListener.navigateEdittext(view);
				}
			default:
				break;
			}
		}
	};
	public DefineTitleNavi(Context context) {
		this(context, null); 
	}
 
	public DefineTitleNavi(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}  

	/**
	 * The context field has to be set before initLayout, which inflates with it. initLayout has to
	 * run before initAttr, because initAttr writes to the child views that initLayout looks up.
	 */
	public DefineTitleNavi(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		this.context = context;
		initLayout();
		initAttr(context, attrs);
	}

	@Override
	public void initLayout() {
		// The layout is inflated with a null root, so its own root layout params are dropped. The
		// params built below set the size instead: full width, and the height of the content.
		view = LayoutInflater.from(context).inflate(
				R.layout.define_title_navi, null);
		
		title_navi_name = (TextView) view.findViewById(R.id.title_navi_name);
		title_navi_left = (LinearLayout) view.findViewById(R.id.title_navi_left);
		title_navi_left_icon = (ImageView) view
				.findViewById(R.id.title_navi_left_icon);
		title_navi_edittext=(TNEditTextDel)view.findViewById(R.id.title_navi_edittext);
		title_navi_right_icon = (ImageView) view
				.findViewById(R.id.title_navi_right_icon);
		title_navi_left.setOnClickListener(onClickListener);
		title_navi_right_icon.setOnClickListener(onClickListener);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, params);
		
		
		
		// Only the search action is reported and consumed by returning true, and every other
		// action id returns false.
		title_navi_edittext.addOnEditorActionListener(new TextView.OnEditorActionListener() { 
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isGo=false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (navigateListener!=null) {
						navigateListener.navigateEdittext(v);
					}
					isGo=true; 
				}
				return isGo;
			}
		});
	}

	@Override
	public void initAttr(Context context, AttributeSet attrs) {
		// getIndexCount covers only the attributes actually set in XML, so unset ones keep the
		// layout defaults.
		TypedArray typed = context.obtainStyledAttributes(attrs,
				R.styleable.define_title_navi);
		if (typed != null) {
			int indexCount = typed.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int attr = typed.getIndex(i);
				switch (attr) {
				case R.styleable.define_title_navi_navi_title:
					// getResourceId falls back to text_empty when the value is not a resource
					// reference. So a literal such as navi_title="Home" yields text_empty and
					// hides the title instead of showing it.
					int resourceId = typed.getResourceId(attr, R.string.text_empty);
					if(resourceId!=R.string.text_empty){
						title_navi_name.setText(resourceId);	
					}else{
						title_navi_name.setVisibility(View.GONE);
					}
					break;
				case R.styleable.define_title_navi_navi_left_icon:
					// A drawable sets the icon and unhides it. A value that gives no drawable
					// hides the icon with GONE, so its space collapses.
					Drawable leftIcon = typed.getDrawable(attr);
					if (leftIcon != null)
					{
						title_navi_left_icon.setImageDrawable(leftIcon);
						if (title_navi_left_icon.getVisibility() == View.GONE) {
							title_navi_left_icon.setVisibility(View.VISIBLE);
						}
					} else
					{
						if (title_navi_left_icon.getVisibility() == View.VISIBLE) {
							title_navi_left_icon.setVisibility(View.GONE);
						}
					}
					break;
				case R.styleable.define_title_navi_navi_right_icon:
					Drawable rightIcon = typed.getDrawable(attr);
					if (rightIcon != null) {
						title_navi_right_icon.setImageDrawable(rightIcon);
						if(title_navi_right_icon.getVisibility()==View.GONE){
							title_navi_right_icon.setVisibility(View.VISIBLE);
						}
					}else{
						if(title_navi_right_icon.getVisibility()==View.VISIBLE){
							title_navi_right_icon.setVisibility(View.GONE);
						}
					}
					break;
				case R.styleable.define_title_navi_navi_edit_hint:
					// A hint that is not a resource reference falls back to the text_empty
					// resource id.
					int edittextHint=typed.getResourceId(attr, R.string.text_empty);
					title_navi_edittext.setHint(edittextHint);
					break;
				case R.styleable.define_title_navi_navi_edit_visiable:
					// Any value except 0 counts as visible, so 2 gives VISIBLE. A value of 0 gives
					// INVISIBLE, which keeps the box's space in the bar.
					boolean isVisiable=typed.getInt(attr, 1)==0?false:true;
					title_navi_edittext.setViewVisiable(isVisiable?View.VISIBLE:View.INVISIBLE);
					break;
				case R.styleable.define_title_navi_navi_edit_left_img:
					// -1 marks a value that is not a resource reference, and in that case the edit
					// box's left image is left as it was.
					int leftImg=typed.getResourceId(attr, -1);
					if(leftImg!=-1){
						title_navi_edittext.setLeftImg(leftImg,0);
					}
					break;
				}
			}
			typed.recycle();
		}
	}
	
	public interface NavigateListener {
		public void navigateLeft(View v);

		public void navigateRight(View v);

		public void navigateEdittext(View v);
	}

	/**
	 * The edit box holds the entered text, so this reads it from there.
	 */
	public String getContent() {
		return title_navi_edittext.getContent();
	}

	public void setReadOnly() {
		title_navi_edittext.setReadOnly();
	}

	public void getFocus() {
		title_navi_edittext.getFocus();
	}

	public void setEditTextClick() {
		title_navi_edittext.addOnClickListener(onClickListener);
	}
	/**
	 * This colors the inflated inner bar, not this RelativeLayout itself.
	 */
	public void setTitleBg(int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * -1 hides the right icon with GONE. Any other id is loaded, and the icon is made visible
	 * again if it was GONE.
	 */
	public void setRightIcon(int resId)
	{
		if (resId != -1)
		{
			title_navi_right_icon.setImageResource(resId);
			if (title_navi_right_icon.getVisibility() == View.GONE)
			{
				title_navi_right_icon.setVisibility(View.VISIBLE);
			}
		} else 
		{
			if (title_navi_right_icon.getVisibility() == View.VISIBLE)
			{
				title_navi_right_icon.setVisibility(View.GONE);
			}
		}
	}

	// 0左1上2右3下
	public void setTitleNaviLeftIcon(int drawable, int position)
	{
		// setCompoundDrawables draws nothing for a drawable with no bounds, so the bounds are
		// first set to the drawable's minimum size. Each case clears the other three sides, and a
		// position outside 0 to 3 changes nothing.
		Drawable img = getResources().getDrawable(drawable);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		switch (position)
		{
		case 0:
			title_navi_name.setCompoundDrawables(img, null, null, null);
			break;
		case 1:
			title_navi_name.setCompoundDrawables(null, img, null, null);
			break;
		case 2:
			title_navi_name.setCompoundDrawables(null, null, img, null);
			break;
		case 3:
			title_navi_name.setCompoundDrawables(null, null, null, img);
			break;
		default:
			break;
		}
	}
	
	// 0左1上2右3下
	public void setTitleNaviLeftIcon(Drawable drawable, int position)
	{
		// This does the same as the resource overload but takes the drawable directly. setBounds
		// changes the passed drawable object itself.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		switch (position)
		{
		case 0:
			title_navi_name.setCompoundDrawables(drawable, null, null, null);
			break;
		case 1:
			title_navi_name.setCompoundDrawables(null, drawable, null, null);
			break;
		case 2:
			title_navi_name.setCompoundDrawables(null, null, drawable, null);
			break;
		case 3:
			title_navi_name.setCompoundDrawables(null, null, null, drawable);
			break;
		default:
			break;
		}
	}

	public void setTitleNaviRightIcon(int resId)
	{
		// This only swaps the image and, unlike setRightIcon, leaves visibility alone, so an icon
		// hidden with GONE stays hidden.
		title_navi_right_icon.setImageResource(resId);
	}
}
