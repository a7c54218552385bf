package com.ralretia.cc.interfaces;

import android.os.Bundle;

/**
 * fragment切换的接口
 * 
 * fragment界面 点击 --> 切换另一个fragment --> setId回调 -->传递id 或 Bundle 或 Tag
 * 
 * 
 */
public interface IFragmentChange {
	/**
	 * 通过id修改
	 * 
	 * @param id
	 */
	public void setId(int id);

	/**
	 * 通过Tag修改
	 * 
	 * @param str
	 */
	public void setId(String str);

	/**
	 * 通过 str 和bundle携带数据修改
	 * 
	 * @param str
	 * @param bundle
	 */
	public void setId(String str, Bundle bundle);

}
