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
     * @param position
     * @param type
     */
    public void onClick(int position, int type);

    /**
     * view的刷新
     * 
     * @param type
     */
    public void onRefresh(int type);
}
