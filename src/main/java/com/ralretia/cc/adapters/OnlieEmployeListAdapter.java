package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.User;

/**
 * Rows of a company's users: avatar, name and department.
 */
public class OnlieEmployeListAdapter extends CEBaseAdapter {
    private Context context;
    private LayoutInflater mInflater;

    public OnlieEmployeListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        ImageView employe_avatar;
        TextView employe_name;
        TextView employe_department;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_onlie_employe, null);
            holder.employe_avatar = (ImageView) convertView.findViewById(R.id.employe_avatar);
            holder.employe_name = (TextView) convertView.findViewById(R.id.employe_name);
            holder.employe_department = (TextView) convertView.findViewById(R.id.employe_department);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = (User) listDatas.get(position);
        if (TextUtils.isEmpty(user.getAvatar())) {
            holder.employe_avatar.setImageResource(R.mipmap.empty_people_img);
        } else {
            Glide.with(context).load(user.getAvatar()).into(holder.employe_avatar);
        }
        holder.employe_name.setText(user.getName());
        holder.employe_department.setText(user.getDepartment());
        return convertView;
    }
}
