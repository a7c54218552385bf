/*
 * Binds a list of Order objects to rows of the order layout, one row per order, and reuses
 * recycled rows through a ViewHolder kept in each row's tag. Each row gets the publisher, time and
 * description, and then colours, progress, a status label and a counterpart company chosen from
 * order.getStatus(). Which company is shown depends on whether the order carries a Purchase and
 * whether the logged-in user is that side's user. Share and delete taps go to the IAdapterClick
 * with the row position and code 0 or 1.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.utils.Utils;

import java.util.List;

public class PurchaseOrderAdapter extends CEBaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private IAdapterClick iAdapterClick;
    private Resources resources;
    /**
     * Prefix formats for the counterpart line: for a company named X, purNameFormat gives "采购商: X"
     * and saleNameFormat gives "销售商: X".
     */
    private String purNameFormat = "采购商: %s";
    private String saleNameFormat = "销售商: %s";
    /**
     * Two-slot format for the publisher line; name A and department B yield "发布人: A|B".
     */
    private String releaseManFormat = "发布人: %s|%s";
    /**
     * Read once in the constructor, so every row compares order user ids against the user who was
     * logged in when the adapter was built.
     */
    private User loginUser;

    /**
     * Receiver of share and delete taps; the click listeners read it only when a tap happens, so
     * it must be set before any row icon is tapped.
     */
    public void setiAdapterClick(IAdapterClick iAdapterClick){
        this.iAdapterClick = iAdapterClick;
    }

    public PurchaseOrderAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        resources = context.getResources();
        loginUser = CEApp.getInstance().getCurrentUser();
    }

    /**
     * Always returns null; the rows this adapter shows are read from listDatas, which the base
     * class holds.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Builds or reuses the row view, wires its icons to the current position, then fills it from
     * the Order at that position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets the
        // same holder back from its tag, which skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_order_not_clinch_layout, null);
            holder.orderDelete = (ImageView) convertView.findViewById(R.id.orderDelete);
            holder.orderShare = (ImageView) convertView.findViewById(R.id.orderShare);
            holder.status_purchaser = (TextView) convertView.findViewById(R.id.status_purchaser);
            holder.status_time = (TextView) convertView.findViewById(R.id.status_time);
            holder.status_trade_status = (TextView) convertView.findViewById(R.id.status_trade_status);
            holder.busiProgress = (ProgressBar) convertView.findViewById(R.id.busiProgress);
            holder.status_desc = (TextView) convertView.findViewById(R.id.status_desc);
            holder.status_release_people = (TextView) convertView.findViewById(R.id.status_release_people);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are replaced on every bind because otherwise a recycled row would report the
        // position it was first built for; share sends code 0 and delete sends code 1.
        holder.orderShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAdapterClick.onClick(position, 0);
            }
        });
        holder.orderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAdapterClick.onClick(position, 1);
            }
        });

        // The cast assumes every item in listDatas is an Order.
        Order order = (Order) listDatas.get(position);
        Statuses statuses = order.getStatuses();
        User user = statuses.getUser();
        // Without a department only the bare name is shown, with no 发布人 prefix, so the two-slot
        // format is never used with an empty department.
        if(TextUtils.isEmpty(user.getDepartment())){
            holder.status_release_people.setText(user.getName());
        }else{
            holder.status_release_people.setText(String.format(releaseManFormat, user.getName(), user.getDepartment()));
        }
        holder.status_time.setText(Utils.getHandleTime(order.getCreated_at()));
        Purchase purchase = order.getPurchase();
        Sales sales = order.getSales();
        // A purchase order takes its description from its Purchase; any order without one takes it
        // from its Sales.
        if (purchase != null) {
            holder.status_desc.setText(purchase.getDescription());
        } else {
            holder.status_desc.setText(sales.getDescription());
        }
        User creator = order.getCreator();
        // Status 0 and 4 share the cancelled look, 1 is awaiting confirmation, 2 is in progress
        // and 3 is finished. The bar is green but for the cancelled look's gray.
        holder.busiProgress.setProgressDrawable(resources.getDrawable(R.drawable.progress_horizontal_green));
        // Each case sets the time colour, progress, label colour and counterpart visibility itself
        // because a recycled row still holds the previous order's values; a status outside 0 to 4
        // leaves the recycled row's values as they were, apart from the bar reset to green above.
        switch (order.getStatus()){
            case 0:
            case 4:
                holder.status_time.setTextColor(resources.getColor(android.R.color.white));
                holder.busiProgress.setProgress(0);
                holder.status_trade_status.setText("已取消");
                holder.status_trade_status.setTextColor(resources.getColor(android.R.color.white));
                // The gray bar replaces the green one set before the switch, and the counterpart
                // line is hidden for the cancelled look.
                holder.busiProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_horizontal_light_gray));
                holder.status_purchaser.setVisibility(View.GONE);
                break;
            case 1:
                holder.status_time.setTextColor(resources.getColor(R.color.green));
                holder.busiProgress.setProgress(0);
                holder.status_trade_status.setText("待确认");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.light_gray));
                holder.status_purchaser.setVisibility(View.VISIBLE);

                // Counterpart rule: on a purchase order the purchase user sees the seller's
                // company and anyone else sees the buyer's; on any other order the sales user sees
                // the buyer's and anyone else sees the seller's. Example: a purchase order with
                // purchase_user_id 7 and logged-in id 7 shows "销售商: " plus the sales company name,
                // or an empty name if that company is null.
                if(purchase != null){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    }
                }

                break;
            case 2:
                holder.status_time.setTextColor(resources.getColor(R.color.yeelow));
                // The partial bar is taken straight from the order's own progress value; the
                // counterpart follows the same rule as the awaiting case.
                holder.busiProgress.setProgress(order.getProgress());
                holder.status_trade_status.setText("进行中");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.yeelow));
                holder.status_purchaser.setVisibility(View.VISIBLE);
                if(purchase != null){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    }
                }
                break;
            case 3:
                holder.status_time.setTextColor(resources.getColor(R.color.yeelow));
                // Finished orders show the bar at 100 whatever the order's own progress value is.
                holder.busiProgress.setProgress(100);
                holder.status_trade_status.setText("已完成");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.yeelow));
                holder.status_purchaser.setVisibility(View.VISIBLE);

                if(purchase != null){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company() != null ?order.getPurchase_company().getName() : ""));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company() != null ?order.getSales_company().getName() : ""));
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Keeps the row's child views in the row's tag so that binding a recycled row needs no
     * findViewById calls.
     */
    class ViewHolder {
        ImageView orderDelete;
        ImageView orderShare;
        ProgressBar busiProgress;
        TextView status_purchaser;
        TextView status_release_people;
        TextView status_time;
        TextView status_trade_status;
        TextView status_desc;
    }
}
