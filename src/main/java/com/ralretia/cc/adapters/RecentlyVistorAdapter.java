/*
 * Binds Visit records to the same row layout as the collect list and shows the visitor's avatar,
 * name with phone, department and company, plus the visit time. Rows are recycled through a
 * ViewHolder kept in each row's tag.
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
import com.ralretia.cc.beans.User;
import com.ralretia.cc.beans.Visit;
import com.ralretia.cc.utils.Utils;

import java.util.List;

public class RecentlyVistorAdapter extends CEBaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    public RecentlyVistorAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Always returns null; the displayed rows come from listDatas, which the base class holds.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only once per new row; recycled rows bring their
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

        // Each item in listDatas is cast to Visit, and its visitor supplies all text except the
        // time.
        Visit visit = (Visit) listDatas.get(position);
        User user = visit.getVisitor();
        Company company = user.getCompany();
        // A missing company shows the fixed 暂无公司 label instead of a blank, which also overwrites
        // any company name left on a recycled row.
        if(company != null){
            holder.visitor_company_name.setText(company.getName());
        }else{
            holder.visitor_company_name.setText("暂无公司");
        }
        // An empty avatar URL falls back to the placeholder image; otherwise Glide loads the URL.
        if (TextUtils.isEmpty(user.getAvatar())){
            holder.visitor_img.setImageResource(R.mipmap.empty_people_img);
        }else{
            Glide.with(context).load(user.getAvatar()).into(holder.visitor_img);
        }
        // The phone is joined after a bar only when it is non-empty, so name A and phone 123 give
        // "A|123".
        if(TextUtils.isEmpty(user.getPhonenumber())){
            holder.visitor_name.setText(user.getName());
        }else {
            holder.visitor_name.setText(user.getName() + "|" + user.getPhonenumber());
        }
        holder.visitor_department.setText(user.getDepartment());
        holder.visitor_time.setText(Utils.getHandleTime(visit.getCreated_at()));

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
