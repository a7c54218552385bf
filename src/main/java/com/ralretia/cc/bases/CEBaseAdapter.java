package com.ralretia.cc.bases;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralretia.cc.interfaces.IAdapter;

import java.util.List;

/**
 * Base list adapter: rows come from listDatas, which setData replaces (the list itself is kept,
 * not copied). Subclasses cast listDatas.get(position) to their bean and override getView.
 */
public class CEBaseAdapter extends BaseAdapter implements IAdapter {

    protected List listDatas;

    public CEBaseAdapter() {
    }

    @Override
    public void setData(List<?> data) {
        listDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public List<?> getData() {
        return listDatas;
    }

    @Override
    public int getCount() {
        return listDatas == null ? 0 : listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
