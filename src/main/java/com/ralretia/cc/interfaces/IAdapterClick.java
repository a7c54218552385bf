package com.ralretia.cc.interfaces;

/**
 * adapter界面点击监听
 * 
 * 
 */
public interface IAdapterClick {
    /**
     * 点击监听
     * 
     * @param id
     * @param position
     */
    public void onClick(int id, int position);

    /**
     * view的刷新
     * 
     * @param position
     */
    public void onRefresh(int position);
}
