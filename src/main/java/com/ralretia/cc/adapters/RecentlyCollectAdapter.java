/*
 * Binds Likes records to rows of the recently-visitor layout and shows each like's creator:
 * avatar, name with phone, department and company, plus the time of the like. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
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
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.utils.Utils;

import java.util.List;

public class RecentlyCollectAdapter extends CEBaseAdapter {
    private Context context;
    private LayoutInflater mInflater;

    public RecentlyCollectAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Always returns null; the rows shown are read from listDatas in the base class.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_recently_visitor_list_item, null);
            holder.visitor_img = (ImageView) convertView.findViewById(R.id.visitor_img);
            holder.visitor_name = (TextView) convertView.findViewById(R.id.visitor_name);
            holder.visitor_company_name = (TextView) convertView.findViewById(R.id.visitor_company_name);
            holder.visitor_department = (TextView) convertView.findViewById(R.id.visitor_department);
            holder.visitor_time = (TextView) convertView.findViewById(R.id.visitor_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each item is cast to Likes, and its creator supplies everything except the time.
        Likes like = (Likes) listDatas.get(position);
        User user = like.getCreator();
        // An empty avatar URL shows the placeholder image; otherwise Glide loads the URL into the
        // view.
        if (TextUtils.isEmpty(user.getAvatar())){
            holder.visitor_img.setImageResource(R.mipmap.empty_people_img);
        }else{
            Glide.with(context).load(user.getAvatar()).into(holder.visitor_img);
        }
        // The phone is appended after a bar only when present, so name A and phone 123 show
        // "A|123".
        if(TextUtils.isEmpty(user.getPhonenumber())){
            holder.visitor_name.setText(user.getName());
        }else {
            holder.visitor_name.setText(user.getName() + "|" + user.getPhonenumber());
        }
        holder.visitor_department.setText(user.getDepartment());
        holder.visitor_time.setText(Utils.getHandleTime(like.getCreated_at()));
        Company company = user.getCompany();
        // Setting empty text clears any company name left by the row's previous occupant when this
        // user has no company.
        if(company != null){
            holder.visitor_company_name.setText(company.getName());
        }else{
            holder.visitor_company_name.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView visitor_img;
        TextView visitor_name;
        TextView visitor_company_name;
        TextView visitor_department;
        TextView visitor_time;
    }
}
