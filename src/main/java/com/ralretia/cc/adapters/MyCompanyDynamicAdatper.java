/*
 * Binds each Statuses record in the base adapter's listDatas to one of four row kinds, each with
 * its own layout: a released project with a highlighted title and photos (type 1), a purchase or
 * sale trade with a progress bar and status label (types 2 and 3), and a company card (type 4).
 * getItemViewType reports each record's type, so the list hands getView a recycled row only for a
 * record of the same type. That lets getView reuse the ViewHolder stored as the row's tag without
 * looking the views up again. getView first picks which company to show, then inflates or reuses
 * the row, then fills it by type and, for trades, by the record's status value.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class MyCompanyDynamicAdatper extends CEBaseAdapter {

    /**
     * Created once from the constructor's context and used for every row inflation.
     */
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Label formats with one %s slot each: one for the publishing person, and one each for the
     * purchaser and seller company lines.
     */
    private String peopleNameFormat = "发布人：%s";
    private String purchaserNameFormat = "采购商：%s";
    private String saleNameFormat = "销售商：%s";

    /**
     * The context is kept for resource lookups (colors) and for Glide image loading inside
     * getView.
     */
    public MyCompanyDynamicAdatper(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public List<?> getData() {
        return null;
    }

    /**
     * Builds or refreshes one row; the record's type decides the layout, and a recycled
     * convertView is only reused for the same type because getItemViewType returns that same
     * value.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Statuses statusBean = (Statuses) listDatas.get(position);
        User user = statusBean.getUser();
        // The company comes from the record itself when user_id is 0 and from the user's company
        // otherwise; user is only dereferenced on the nonzero path.
        Company userComany=null;
        if(statusBean.getUser_id()==0){
            userComany=statusBean.getCompany();
        }else{
            userComany=user.getCompany();
        }

        int type = statusBean.getType();
        ViewHolder holder;
        // A fresh row needs a holder filled with only the views its layout has; for example, a
        // type 4 holder leaves status_desc null, which is fine because type 4 rows are only bound
        // by the type 4 branch.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 1:
                    convertView = mInflater.inflate(R.layout.my_company_dynamic_status_realease, null);
                    holder.status_desc = (TextView) convertView.findViewById(R.id.status_desc);
                    holder.company_info_photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.company_info_photo_container);
                    convertView.setTag(holder);
                    break;
                case 2:
                // Purchase and sale trades share one layout and the same set of holder fields.
                case 3:
                    convertView = mInflater.inflate(R.layout.my_company_dynamic_status_runing, null);
                    holder.busiProgress = (ProgressBar) convertView.findViewById(R.id.busiProgress);
                    holder.status_desc = (TextView) convertView.findViewById(R.id.status_desc);
                    holder.status_time = (TextView) convertView.findViewById(R.id.status_time);
                    holder.status_release_people = (TextView) convertView.findViewById(R.id.status_release_people);
                    holder.status_trade_status =  (TextView) convertView.findViewById(R.id.status_trade_status);
                    holder.status_purchaser = (TextView) convertView.findViewById(R.id.status_purchaser);
                    convertView.setTag(holder);
                    break;
                case 4:
                    convertView = mInflater.inflate(R.layout.define_common_company_info_item, null);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    // INVISIBLE hides the collect checkbox in this list but keeps its space, so
                    // the card layout does not shift.
                    holder.collect_btn.setVisibility(View.INVISIBLE);
                    holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                    holder.company_products= (DefineTextView) convertView.findViewById(R.id.company_products);
                    holder.company_oprs=(DefineTextView)convertView.findViewById(R.id.company_oprs);
                    holder.company_headcount=(DefineTextView)convertView.findViewById(R.id.company_headcount);
                    holder.company_address = (DefineTextView) convertView.findViewById(R.id.company_address);
                    holder.company_advantages = (DefineTextView) convertView.findViewById(R.id.company_advantages);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            // Reused rows carry the holder set in the inflate branch, so no findViewById is
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        switch (statusBean.getType()) {
            case 1:
                // 发布项目: "#title#content", title part highlighted in green
                StringBuilder strTitle=new StringBuilder("#");
                strTitle.append(statusBean.getTitle()).append("#");
                strTitle.append(statusBean.getContent());
                // Searching from index 1 skips the leading '#', so lastPos is the index of the '#'
                // after the title; for title "AB" and content "xyz" the text is "#AB#xyz" and
                // lastPos is 3.
                int lastPos=strTitle.toString().indexOf("#",1);

                SpannableStringBuilder title= new SpannableStringBuilder(strTitle.toString());

                ForegroundColorSpan span= new ForegroundColorSpan(context.getResources().getColor(R.color.green));
                // The end index is exclusive, so lastPos+1 colors both '#' marks and the title;
                // with the example above the span covers 0 to 4, which is "#AB#".
                title.setSpan(span, 0, (lastPos+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.status_desc.setText(title);

                // The record's images are handed to the photo container, which renders them in the
                // row.
                holder.company_info_photo_container.setPathStrings(statusBean.getImages());
                break;

            case 2:
                Purchase purchase=statusBean.getPurchase();
                // The publisher line shows the user's name only for records with a user; otherwise
                // it shows the bare label, while the purchaser line uses the company chosen at the
                // top either way.
                if(statusBean.getUser_id()!=0){
                    holder.status_release_people.setText(String.format(peopleNameFormat, user.getName()));
                    holder.status_purchaser.setText(String.format(purchaserNameFormat, userComany.getName()));
                }else{
                    holder.status_release_people.setText(String.format(peopleNameFormat, ""));
                    holder.status_purchaser.setText(String.format(purchaserNameFormat, userComany.getName()));
                }
                holder.status_desc.setText(purchase.getDescription());
                holder.status_time.setText(Utils.getHandleTime(statusBean.getUpdated_at()));

                // Each status branch sets text, progress, both colors and the purchaser line's
                // visibility, because a recycled row would otherwise keep the values from the
                // record it showed before.
                switch (statusBean.getStatus()) {
                    case 0:
                        //已取消
                        holder.status_trade_status.setText("已取消");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        // Cancelled and unfinished trades hide the purchaser line with INVISIBLE,
                        // so the row height stays the same as for other statuses.
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        //未成交
                        holder.status_trade_status.setText("未成交");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        // An in-progress trade takes its progress from the attached order, falling
                        // back to 0 when no order is present.
                        Order purcharOrder=statusBean.getOrder();
                        holder.busiProgress.setProgress(purcharOrder!=null?purcharOrder.getProgress():0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setText("进行中");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // A finished trade shows a full bar of 100 and switches the time and
                        // status text to white.
                        holder.busiProgress.setProgress(100);
                        holder.status_time.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setText("已完成");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 3:
                // Mirrors the purchase branch but reads the description from the sale and formats
                // the company line with the seller label.
                Sales sales=statusBean.getSales();
                if(statusBean.getUser_id()!=0){
                    holder.status_release_people.setText(String.format(peopleNameFormat, user.getName()));
                    holder.status_purchaser.setText(String.format(saleNameFormat, userComany.getName()));
                }else{
                    holder.status_release_people.setText(String.format(peopleNameFormat, ""));
                    holder.status_purchaser.setText(String.format(saleNameFormat, userComany.getName()));
                }
                holder.status_desc.setText(sales.getDescription());
                holder.status_time.setText(Utils.getHandleTime(statusBean.getUpdated_at()));

                // Status values and their effects match the purchase branch case for case.
                switch (statusBean.getStatus()) {
                    case 0:
                        //已取消
                        holder.status_trade_status.setText("已取消");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        //未成交
                        holder.status_trade_status.setText("未成交");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        //进行中
                        Order order=statusBean.getOrder();
                        holder.busiProgress.setProgress(order!=null?order.getProgress():0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setText("进行中");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.busiProgress.setProgress(100);
                        holder.status_time.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setText("已完成");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 4:
                // Company cards read the company attached to the record directly, not the one
                // resolved at the top of getView.
                Company companyBean = statusBean.getCompany();
                holder.company_name.setText(companyBean.getName());
                holder.company_products.setContent(companyBean.getProducts());
                holder.company_oprs.setContent(companyBean.getOprs());
                holder.company_headcount.setContent(companyBean.getHeadcount());
                holder.company_address.setContent(companyBean.getAddress());
                holder.company_advantages.setContent(companyBean.getAdvantages());

                // Images is a comma-separated string and only the first entry is used as the logo;
                // Glide shows the default image if that load fails.
                if (!TextUtils.isEmpty(companyBean.getImages())) {
                    // A value such as "," splits into an empty array because trailing empty
                    // strings are dropped, which sends it to the default-image branch below.
                    String[] image = companyBean.getImages().split(",");
                    if (image.length > 0) {
                        Glide.with(context).load(image[0]).error(R.mipmap.image_default).into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.image_default);
                    }
                } else {
                    holder.company_logo.setImageResource(R.mipmap.image_default);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The record's type is used as the view type directly, so it must stay within 0 to
        // getViewTypeCount()-1 for the list's recycler.
        return ((Statuses) listDatas.get(position)).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Six slots cover type values 0 through 5; the types bound here are 1 to 4.
        return 6;
    }

    /**
     * Holds every view any of the layouts may need; each row fills only the fields for its own
     * layout, and the rest stay null.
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
        TextView status_desc;
        TextView status_release_people;
        TextView status_time;
        TextView status_trade_status;
        TextView status_purchaser;

        /**
         * Only set for type 1 rows.
         */
        ShowPhotoItemContainer company_info_photo_container;

        /**
         * Only set for type 2 and 3 rows; its value is set from the trade status on every bind.
         */
        ProgressBar busiProgress;

    }
}
