/*
 * Lazily built singleton that owns two Volley queues on OkHttpStack, one for ordinary requests and
 * one for images, plus a disk and memory bitmap cache and an ImageLoader tied to the image queue.
 * init must supply the Context before any queue, cache or loader is first requested, since each is
 * built from mContext on first access and then reused. RequestManager sends all its requests
 * through addRequest.
 */
package com.ralretia.cc.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralretia.cc.net.cache.BitmapDiskMemoryCache;
import com.ralretia.cc.net.http.httpstack.OkHttpStack;

/**
 * Request 队列添加类
 * 
 * 
 */
public class RequestQueueManager {
	/**
	 * Held statically, so once created one manager and its queues serve the whole process.
	 */
	private static RequestQueueManager instance;
	// volley队列实例
	private RequestQueue mRequestQueue;
	// volley 图片队列实例
	private RequestQueue mImgRequestQueue;
	// 应用包内容
	private Context mContext;
	// 布图片缓存区
	private BitmapDiskMemoryCache mBitmapCache = null;
	// 图片加载器
	private ImageLoader mImageLoader;

	public static RequestQueueManager getInstance() {
		if (instance == null) {
			instance = new RequestQueueManager();
		}
		return instance;
	}

	/**
	 * 初始化队列所用的 Context
	 */
	public void init(final Context context) {
		// Must run before the first queue or cache access, because those are built from mContext
		// once and never rebuilt.
		mContext = context;
	}

	/**
	 * 获取volley request queue 队列
	 * 
	 * @return
	 */
	public RequestQueue getVolleyRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
		}
		return mRequestQueue;
	}

	/**
	 * 获取volley 图片 request queue 队列
	 * 
	 * @return
	 */
	public RequestQueue getmImgRequestQueue() {
		if (mImgRequestQueue == null) {
			mImgRequestQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
		}
		return mImgRequestQueue;
	}

	/**
	 * 添加一个 Request 到队列中
	 * 
	 * @param request
	 * @param tag
	 */
	public void addRequest(Request<?> request, Object tag) {
		// A null tag leaves any tag the request already carries.
		if (tag != null) {
			request.setTag(tag);
		}
		addRequest(request);
	}

	/**
	 * 添加到队列中
	 * 
	 * @param request
	 */
	public void addRequest(Request<?> request) {

		// All requests added here go to the ordinary queue, never the image queue.
		getVolleyRequestQueue().add(request);
	}

	/**
	 * 根据Tag取消请求
	 * 
	 * @param tag
	 */
	public void cancelAllRequests(Object tag) {
		// Calling the getter creates the queue if it did not exist yet.
		if (getVolleyRequestQueue() != null) {
			getVolleyRequestQueue().cancelAll(tag);
		}
	}

	/**
	 * 获取内存区
	 * 
	 * @return
	 */
	public BitmapDiskMemoryCache getBitmapCache() {
		if (mBitmapCache == null) {
			mBitmapCache = new BitmapDiskMemoryCache(mContext);
		}
		return mBitmapCache;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// Images use the separate image queue and the shared bitmap cache, so image requests
			// are dispatched apart from ordinary ones.
			mImageLoader = new ImageLoader(getmImgRequestQueue(), getBitmapCache());
		}
		return mImageLoader;
	}
}
