package com.ralretia.cc.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 需要序列化和获取的数据
 * 
 */
public interface IParcelable extends Parcelable {
	/**
	 * 从Parcel 中获取数据
	 * 
	 * @param in
	 */
	void readFromParcel(final Parcel in);
}
