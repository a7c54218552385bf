/*
 * Card view that summarises one trade order: status with progress, whether it is a purchase or a
 * sales order from the viewer's side, the other company, and the description, end date and photos.
 * The constructor inflates the layout and wires a header click that expands or collapses the
 * detail section with slide animations. Callers then call setCompanyOrder or setOrder, which
 * compare the order's purchasing company or purchasing user against the id given to decide the
 * viewer's side. Both methods fill the same child views.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.interfaces.ILayoutInit;
import com.ralretia.cc.utils.Utils;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class DefineOrder extends RelativeLayout implements ILayoutInit {

    /**
     * Root of the inflated item layout; every child field below is found inside it.
     */
    private View view;

    /**
     * Both animations are loaded once in initLayout and reused on every toggle.
     */
    private Animation mHiddenAction;    // 隐藏动画
    private Animation mShowAction;      // 显示动画

    /**
     * Tracks whether the detail section is currently collapsed; it starts true, so the first click
     * expands it.
     */
    private boolean isHide = true;

    private Context context;

    /**
     * Header row whose click toggles topClickContent.
     */
    private LinearLayout topClick;               //点击订单
    private LinearLayout topClickContent;        //点击订单

    private TextView description;                //描述信息
    private TextView order_type;                 //订单类型

    private ProgressBar progress_value;          //进度
    private DefineTextView progress_setting;     //进度设置

    /**
     * Photo strip fed with image paths from the order's purchase or sales record.
     */
    private ShowPhotoItemContainer photo_container;      //支持照片显示

    private DefineTextView company_name;         //公司名称


    /**
     * Filled with the end date after it passes through Utils.DateTZ2Normal.
     */
    private DefineTextView end_date;             //结束日期
    // 双方对交易的评价
    private DefineTextView first_party_evaluate;   //买方评价
    private DefineTextView second_party_evaluate;  //卖方评价

    public DefineOrder(Context context) {
        this(context, null, 0);
    }
    public DefineOrder(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    public DefineOrder(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        // initLayout must run before initAttr so the child views exist before any attributes are
        // applied.
        initLayout();
        initAttr(context, attr);
    }

    @Override
    public void initLayout() {
        // With a null root the layout's own root params are dropped, and MATCH_PARENT x
        // WRAP_CONTENT is applied in addView below.
        view = LayoutInflater.from(context).inflate(R.layout.item_define_order, null);

        topClick = (LinearLayout) view.findViewById(R.id.topClick);
        topClickContent = (LinearLayout) view.findViewById(R.id.topClickContent);

        description = (TextView) view.findViewById(R.id.description);
        order_type = (TextView) view.findViewById(R.id.order_type);

        progress_value = (ProgressBar) view.findViewById(R.id.progress_value);
        progress_setting = (DefineTextView) view.findViewById(R.id.progress_setting);

        photo_container = (ShowPhotoItemContainer) view.findViewById(R.id.photo_container);
        company_name = (DefineTextView) view.findViewById(R.id.company_name);

        end_date = (DefineTextView) view.findViewById(R.id.end_date);

        first_party_evaluate = (DefineTextView) view.findViewById(R.id.first_party_evaluate);
        second_party_evaluate = (DefineTextView) view.findViewById(R.id.second_party_evaluate);

        RelativeLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(view, params);

        mShowAction = AnimationUtils.loadAnimation(context, R.anim.slide_into);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.slide_out);

        topClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility change and the matching animation are both chosen from the
                // current isHide value before the value is flipped.
                if(isHide){
                    topClickContent.setVisibility(VISIBLE);
                    topClickContent.startAnimation(mShowAction);
                }else{
                    topClickContent.setVisibility(GONE);
                    topClickContent.startAnimation(mHiddenAction);
                }
                // Flipping after the branch keeps isHide in step with what the click just did.
                isHide = !isHide;
            }
        });
    }

    @Override
    public void initAttr(Context context, AttributeSet attributeSet) {

    }

    /**
     * Fills the card with the order seen from a company. If the company is the buyer, it is
     * labelled a purchase order and shows the selling company; otherwise it is a sales order
     * showing the buying company. A null order leaves the card unchanged.
     */
    public void setCompanyOrder(Order order, long company_id){
        if(order != null){
            progress_value.setProgress(order.getProgress());

            first_party_evaluate.setContent(order.getPurchase_evalution());
            second_party_evaluate.setContent(order.getSales_evalution());

            // Only status 2 (in progress) gets the progress number appended. For example, status 2
            // with progress 40 shows "进行中，已完成40%", while status 3 shows just "已完成".
            if(order.getStatus() == 2){
                progress_setting.setContent(getOrderStatus(order.getStatus()) + order.getProgress() + "%");
            }else {
                progress_setting.setContent(getOrderStatus(order.getStatus()));
            }

            if(order.getPurchase_company_id() == company_id){
                order_type.setText("采购订单");
                // A missing counterpart company shows an empty name rather than the previous one.
                company_name.setContent(order.getSales_company() != null? order.getSales_company().getName():"");
                // The purchase record is preferred. The sales record is read only when there is no
                // purchase, and if both are null the description, date and photos keep their
                // earlier values.
                if(order.getPurchase() != null){
                    Purchase purchase = order.getPurchase();
                    description.setText(purchase.getDescription());
                    end_date.setContent(Utils.DateTZ2Normal(purchase.getEnd_date()));
                    photo_container.setPathStrings(purchase.getImages());
                }else{
                    Sales sales = order.getSales();
                    if(sales != null){
                        description.setText(sales.getDescription());
                        end_date.setContent(Utils.DateTZ2Normal(sales.getEnd_date()));
                        photo_container.setPathStrings(sales.getImages());
                    }
                }
            }else{
                order_type.setText("销售订单");
                company_name.setContent(order.getPurchase_company() != null? order.getPurchase_company().getName() : "");
                if(order.getPurchase() != null){
                    Purchase purchase = order.getPurchase();
                    description.setText(purchase.getDescription());
                    end_date.setContent(Utils.DateTZ2Normal(purchase.getEnd_date()));
                    photo_container.setPathStrings(purchase.getImages());
                }else{
                    Sales sales = order.getSales();
                    if(sales != null){
                        description.setText(sales.getDescription());
                        end_date.setContent(Utils.DateTZ2Normal(sales.getEnd_date()));
                        photo_container.setPathStrings(sales.getImages());
                    }
                }
            }

        }
    }

    /**
     * Same fill as setCompanyOrder, except the viewer's side is decided by comparing the order's
     * purchasing user id with user_id instead of a company id.
     */
    public void setOrder(Order order, long user_id){
        if(order != null){
            progress_value.setProgress(order.getProgress());

            first_party_evaluate.setContent(order.getPurchase_evalution());
            second_party_evaluate.setContent(order.getSales_evalution());

            if(order.getStatus() == 2){
                progress_setting.setContent(getOrderStatus(order.getStatus()) + order.getProgress() + "%");
            }else {
                progress_setting.setContent(getOrderStatus(order.getStatus()));
            }

            // Equal ids mean the viewer is the buyer, so the card is labelled a purchase order and
            // shows the selling company.
            if(order.getPurchase_user_id() == user_id){
                order_type.setText("采购订单");
                company_name.setContent(order.getSales_company() != null? order.getSales_company().getName():"");
                if(order.getPurchase() != null){
                    Purchase purchase = order.getPurchase();
                    description.setText(purchase.getDescription());
                    end_date.setContent(Utils.DateTZ2Normal(purchase.getEnd_date()));
                    photo_container.setPathStrings(purchase.getImages());
                }else{
                    Sales sales = order.getSales();
                    if(sales != null){
                        description.setText(sales.getDescription());
                        end_date.setContent(Utils.DateTZ2Normal(sales.getEnd_date()));
                        photo_container.setPathStrings(sales.getImages());
                    }
                }
            }else{
                order_type.setText("销售订单");
                company_name.setContent(order.getPurchase_company() != null? order.getPurchase_company().getName() : "");
                if(order.getPurchase() != null){
                    Purchase purchase = order.getPurchase();
                    description.setText(purchase.getDescription());
                    end_date.setContent(Utils.DateTZ2Normal(purchase.getEnd_date()));
                    photo_container.setPathStrings(purchase.getImages());
                }else{
                    Sales sales = order.getSales();
                    if(sales != null){
                        description.setText(sales.getDescription());
                        end_date.setContent(Utils.DateTZ2Normal(sales.getEnd_date()));
                        photo_container.setPathStrings(sales.getImages());
                    }
                }
            }

        }
    }

    /**
     * Maps a status code to its label: 0 cancelled, 1 awaiting confirmation, 2 in progress, 3
     * completed. Any other code, such as -1 or 7, also gets the awaiting-confirmation label.
     */
    private String getOrderStatus(int status){
        String text = "";
        switch (status){
            case 0:
                text = "已取消";
                break;
            case 1:
                text = "待确认";
                break;
            case 2:
                text = "进行中，已完成";
                break;
            case 3:
                text = "已完成";
                break;
            default:
                text = "待确认";
                break;
        }
        return text;
    }
}
