package com.ralretia.cc.interfaces;

import android.os.Bundle;

/**
 * Activity的接口
 * 
 * 
 */
public interface IActivity {

	/**
	 * 不带参数，跳转制定
	 * 指定跳转界面
	 * @param cls
	 */
	public void startActivity(Class<?> cls);

	/**
	 * 启动其他Activity ， finish为true
	 * 
	 * @param cls
	 * @param finish
	 */
	public void startActivity(Class<?> cls, boolean finish);

	/**
	 * 带参数，跳转制定页面
	 * 
	 * @param cls
	 * @param bundle
	 * @param finish
	 */
	public void startActivity(Class<?> cls, Bundle bundle, boolean finish);

	/**
	 * 不带参数，跳转到指定界面
	 * 可带 startActivityForResult
	 * @param code
	 * @param cls
	 */
	public void startActivityForResult(int code, Class<?> cls);

	/**
	 * 带参数跳转指定页面，可带 startActivityForResult
	 * 
	 * @param requestCode
	 * @param cls
	 * @param bundle
	 */
	public void startActivityForResult(int requestCode, Class<?> cls, Bundle bundle);

	/**
	 * 
	 * 跳转制定页面，可以关闭当前页面
	 * 可带 startActivityForResult
	 * 
	 * @param requestCode
	 * @param cls
	 * @param finish
	 */
	public void startActivityForResult(int requestCode, Class<?> cls, boolean finish);

	/**
	 * 仅仅支持startActivityForResult
	 * 
	 * @param requestCode
	 */
	public void startActivityForResult(int requestCode);
}
