/*
 * Binds Company entries from the inherited listDatas into reusable rows that show the name,
 * products, advantages, headcount, location, operations and logo, plus a checkbox that reflects
 * whether the company already has a like. When the user is logged out, a checkbox click is handed
 * to the registered IAdapterClick with code 0. When logged in, the click sends a POST to add a
 * like or a DELETE to remove one, using the current user's id. On success each request shows a
 * toast and calls onRefresh(88). On error it shows the message and rebinds the rows.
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
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * The rows depend on the IAdapterClick set through onIAdapterClick: without one, checkbox clicks
 * send no request.
 */
public class SearchListAdapter extends CEBaseAdapter {

    private Context context;

    private LayoutInflater mInflater = null;

    public SearchListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Receives logged-out clicks and successful like changes; while it is null, neither is
     * reported.
     */
    private IAdapterClick iAdapterClick;

    public void onIAdapterClick(IAdapterClick iAdapterClick) {
        this.iAdapterClick = iAdapterClick;
    }

    /**
     * Caches a row's views so that a recycled row skips the findViewById lookups; it is stored as
     * the row view's tag.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder is read
        // back from the view's tag.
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
        // Every item in listDatas must be a Company, or this cast throws.
        final Company company = (Company) listDatas.get(position);
        holder.company_name.setText(company.getName());
        holder.company_products.setContent(company.getProducts());
        // Commas in the advantages string become visual separators; for example, "fast,cheap" is
        // shown as "fast | cheap".
        holder.company_advantages.setContent(company.getAdvantages().replace(",", " | "));
        holder.company_headcount.setContent(company.getHeadcount());
        // Province, city and address are joined with no separator between them.
        holder.company_address.setContent(company.getProvince() + company.getCity() + company.getAddress());
        holder.company_oprs.setContent(company.getOprs());
        // A nonzero like_id means the company is already liked; 0 means it is not.
        holder.collect_btn.setChecked(company.getLike_id() != 0);
        if (!TextUtils.isEmpty(company.getImages())) {
            // Only the first comma-separated URL is loaded, so "a.png,b.png" loads a.png, and
            // Glide shows image_default if that load fails. A string made only of commas splits
            // into an empty array, which reaches the else branch below.
            String[] image = company.getImages().split(",");
            if (image.length > 0) {
                Glide.with(context).load(image[0]).error(R.mipmap.image_default).into(holder.company_logo);
            } else {
                holder.company_logo.setImageResource(R.mipmap.image_default);
            }
        } else {
            holder.company_logo.setImageResource(R.mipmap.image_default);
        }

        // The listener is set again on every bind, so the captured position and company always
        // match the row's current item.
        holder.collect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iAdapterClick != null) {
                    // When logged out, the checkbox has already toggled on click, so it is
                    // unchecked again before the click is reported with code 0.
                    if (!CEConstant.isLogin) {
                        ((CheckBox) v).setChecked(false);
                        iAdapterClick.onClick(position, 0);
                    } else {
                        // like_id 0 adds a like of type 1 for this company; any other value
                        // deletes that like. Both need getCurrentUser() to be non-null while
                        // isLogin is true.
                        if (company.getLike_id() == 0) {
                            usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 1, company.getId());
                        } else {
                            usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), company.getLike_id());
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 采集相关（删除）
     *
     * @param id
     * @param like_id
     */
    public void usersIdLikesLikeIdDelete(long id, long like_id) {
        // Builds the path for one like; for example, user 5 and like 12 give "/users/5/likes/12".
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes/").append(like_id);
        AppLog.e(buffer.toString());
        RequestManager.deleteParseClass(buffer.toString(), "likes", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(context, "删除成功");
                if (iAdapterClick != null) {
                    // The adapter does not change the company's like_id itself, so the row's state
                    // after success depends on what the listener does with this call.
                    iAdapterClick.onRefresh(88);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);
                // The row's checkbox goes back to the like the company still has.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 采集相关（添加）
     *
     * @param id
     */
    public void usersIdLikesPost(long id, int type, long target_id) {
        // Builds the collection path, for example "/users/5/likes", and sends type and target_id
        // as request parameters. The checkbox click passes type 1 and the company's id.
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("target_id", target_id);
        RequestManager.postParseClass(buffer.toString(), "likes", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(context, "收藏成功");
                if (iAdapterClick != null) {
                    iAdapterClick.onRefresh(88);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);
                // The row's checkbox goes back to the like the company still has.
                notifyDataSetChanged();
            }
        });
    }
}
