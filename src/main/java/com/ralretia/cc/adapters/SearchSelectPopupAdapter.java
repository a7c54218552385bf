/*
 * Supplies five rows, each a centered TextView created once for each recycled slot. No text is
 * set, and the position argument is unused.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretia.cc.bases.CEBaseAdapter;

import java.util.List;

public class SearchSelectPopupAdapter extends CEBaseAdapter {

    private Context context;

    private int type = 0;

    public SearchSelectPopupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public List<?> getData() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            if (type == 0) {
            }
            convertView = textView;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // The count is fixed at 5 regardless of any list data.
        return 5;
    }

}
