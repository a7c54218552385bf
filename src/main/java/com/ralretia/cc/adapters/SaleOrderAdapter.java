/*
 * Binds Order objects to the same order-row layout as the purchase list, with the same share and
 * delete forwarding and a similar mapping from status to colours, progress and label. It differs
 * in a few ways: a publisher without a department still gets the 发布人 prefix, the awaiting status
 * colours the time red, and the counterpart line is chosen by the status record's type instead of
 * by whether the order carries a Purchase.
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

public class SaleOrderAdapter extends CEBaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private IAdapterClick iAdapterClick;
    private Resources resources;
    /**
     * Counterpart prefixes: for a company X these give "采购商: X" and "销售商: X".
     */
    private String purNameFormat = "采购商: %s";
    private String saleNameFormat = "销售商: %s";
    /**
     * With name A and department B this gives "发布人: A|B".
     */
    private String releaseManFormat = "发布人: %s|%s";
    /**
     * Captured once at construction, so every ownership check uses the user who was logged in when
     * the adapter was built.
     */
    private User loginUser;

    /**
     * The click listeners read this only when tapped, so it must be set before any share or delete
     * icon is pressed.
     */
    public void setiAdapterClick(IAdapterClick iAdapterClick){
        this.iAdapterClick = iAdapterClick;
    }

    public SaleOrderAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        resources = context.getResources();
        loginUser = CEApp.getInstance().getCurrentUser();
    }

    /**
     * Always returns null; rows are read from listDatas in the base class.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Reuses or inflates the row, rebinds its icons to this position and fills the row from the
     * Order at that position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for child views; a recycled row returns its
        // holder from the tag.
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
        // Listeners are rebound on every call so that a recycled row reports its current position;
        // share sends 0 and delete sends 1.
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
        // The department-less case keeps the prefix by concatenation, so name A gives "发布人:A" with
        // no space after the colon.
        if(TextUtils.isEmpty(user.getDepartment())){
            holder.status_release_people.setText("发布人:"+user.getName());
        }else {
            holder.status_release_people.setText(String.format(releaseManFormat, user.getName(), user.getDepartment()));
        }
        holder.status_time.setText(Utils.getHandleTime(order.getCreated_at()));
        Purchase purchase = order.getPurchase();
        Sales sales = order.getSales();
        // The description comes from the Purchase when one exists, otherwise from the Sales.
        if (purchase != null) {
            holder.status_desc.setText(purchase.getDescription());
        } else {
            holder.status_desc.setText(sales.getDescription());
        }
        // The bar is reset to green on every bind so that a row recycled from a cancelled order
        // does not keep the gray bar.
        holder.busiProgress.setProgressDrawable(resources.getDrawable(R.drawable.progress_horizontal_green));
        // 0 and 4 show the cancelled label, 1 the awaiting label, 2 in progress with the order's
        // own progress and 3 finished at 100; other values leave the recycled row's colours and
        // labels as they were.
        switch (order.getStatus()){
            case 0:
            case 4:
                holder.status_time.setTextColor(resources.getColor(R.color.white));
                holder.busiProgress.setProgress(0);
                holder.status_trade_status.setText("已取消");
                holder.status_trade_status.setTextColor(resources.getColor(android.R.color.white));
                holder.status_purchaser.setVisibility(View.GONE);
                // The gray bar replaces the green one set above, and the counterpart line stays
                // hidden for cancelled orders.
                holder.busiProgress.setProgressDrawable(resources.getDrawable(R.drawable.progress_horizontal_light_gray));
                break;
            case 1:
                // Unlike the purchase list, the awaiting status colours the time red.
                holder.status_time.setTextColor(resources.getColor(R.color.red));
                holder.busiProgress.setProgress(0);
                holder.status_trade_status.setText("待确认");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.light_gray));
                holder.status_purchaser.setVisibility(View.VISIBLE);

                // Type 2 on the status record selects the purchase-side rule, where the purchase
                // user sees the sales company and others see the purchase company; any other type
                // uses the sales-side rule. Example: type 1, sales_user_id 9 and logged-in id 9
                // give "采购商: " plus the purchase company name. The company named by the chosen
                // branch is read directly, so it must be present.
                if(statuses.getType() == 2){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    }
                }

                break;
            case 2:
                holder.status_time.setTextColor(resources.getColor(R.color.yeelow));
                // In-progress rows show the order's own progress value; the counterpart rule
                // matches the awaiting case.
                holder.busiProgress.setProgress(order.getProgress());
                holder.status_trade_status.setText("进行中");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.yeelow));
                holder.status_purchaser.setVisibility(View.VISIBLE);
                if(statuses.getType() == 2){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    }
                }
                break;
            case 3:
                holder.status_time.setTextColor(resources.getColor(R.color.yeelow));
                // Finished rows fill the bar to 100 whatever the order's progress field holds.
                holder.busiProgress.setProgress(100);
                holder.status_trade_status.setText("已完成");
                holder.status_trade_status.setTextColor(resources.getColor(R.color.yeelow));
                holder.status_purchaser.setVisibility(View.VISIBLE);

                if(statuses.getType() == 2){
                    if(order.getPurchase_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    }
                }else{
                    if(order.getSales_user_id() == loginUser.getId()){
                        holder.status_purchaser.setText(String.format(purNameFormat, order.getPurchase_company().getName()));
                    } else {
                        holder.status_purchaser.setText(String.format(saleNameFormat, order.getSales_company().getName()));
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's child views in its tag so that rebinding a recycled row skips the view
     * lookups.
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
