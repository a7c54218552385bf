/*
 * Binds each Company in the adapter's list to a company info row and recycles rows through a
 * ViewHolder stored as the view's tag. Each bind fills the name and the five DefineTextView detail
 * fields, then loads the logo with Glide from the first comma-separated image URL, falling back to
 * a default image when there is none or the load fails.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.views.widgets.DefineTextView;

import java.util.List;

public class PartnersAdapter extends CEBaseAdapter {
    private LayoutInflater mInflater;
    private Context context;

    public PartnersAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView company_name;
        CheckBox collect_btn;
        ImageView company_logo;
        DefineTextView company_products;
        DefineTextView company_oprs;
        DefineTextView company_headcount;
        DefineTextView company_address;
        DefineTextView company_advantages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when none is offered for reuse; otherwise its tagged holder is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.define_common_company_info_item, null);
            holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
            holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
            holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
            holder.company_products = (DefineTextView) convertView.findViewById(R.id.company_products);
            holder.company_oprs = (DefineTextView) convertView.findViewById(R.id.company_oprs);
            holder.company_headcount = (DefineTextView) convertView.findViewById(R.id.company_headcount);
            holder.company_address = (DefineTextView) convertView.findViewById(R.id.company_address);
            holder.company_advantages = (DefineTextView) convertView.findViewById(R.id.company_advantages);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // listDatas must hold Company objects; the cast fails for anything else.
        final Company company = (Company) listDatas.get(position);
        holder.company_name.setText(company.getName());
        if (!TextUtils.isEmpty(company.getImages())) {
            // For "a.jpg,b.jpg" only "a.jpg" is loaded; a string of only commas splits into an
            // empty array and gets the default image.
            String[] image = company.getImages().split(",");
            if (image.length > 0) {
                Glide.with(context).load(image[0])
                        .error(R.mipmap.image_default).into(holder.company_logo);
            } else {
                holder.company_logo.setImageResource(R.mipmap.image_default);
            }
        } else {
            // Setting the default here also clears a logo left over from the company a recycled
            // row showed before.
            holder.company_logo.setImageResource(R.mipmap.image_default);
        }
        holder.company_products.setContent(company.getProducts());
        holder.company_oprs.setContent(company.getOprs());
        holder.company_headcount.setContent(company.getHeadcount());
        holder.company_address.setContent(company.getAddress());
        holder.company_advantages.setContent(company.getAdvantages());
        return convertView;
    }

}
