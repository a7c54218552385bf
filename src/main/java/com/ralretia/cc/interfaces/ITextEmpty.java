package com.ralretia.cc.interfaces;

import android.view.View;

/**
* @ClassName: ITextEmpty
* @Description: 加载数据时的空视图事件回调
 * 
 */
public interface ITextEmpty {

	
	/**
	 * 回调，方便自定义该view的样式
	 */
	void changeStatus(View view);
	
	/**
	 * @Description:是否正在加载数据
	 * @return boolean
	 */
	boolean getEmpty();

}
