package com.ralretia.cc.interfaces;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @ClassName: ILayoutInit
 * @Description: 界面控件初始化接口，及属性的获取
 * 
 */
public interface ILayoutInit {
	/**
	 * 初始化组建
	 */
	void initLayout();

	/**
	 * 初始化从xml中获取的属性
	 * 
	 * @param context
	 * @param attrs
	 */
	void initAttr(Context context, AttributeSet attrs);
}
