package com.ralretia.cc.interfaces;

import java.util.List;

/**
 * Implementers bind a list through setData and hand it back from getData.
 */
public interface IAdapter {
	/**
	 * 绑定数据
	 * @param data
	 */
	public void setData(List<?> data);
	
	/**
	 * 获取绑定数据
	 * @return
	 */
	public List<?> getData();
}
