/*
 * Shows one purchase request, taken either from a status feed item or from a purchase order, and
 * offers ways to share it. updateNet reads source_type from the bundle and fills statuses, user
 * and purchase. These fields must be set before initData, the click listener and the share
 * callbacks read them. initData hides the publisher row when the publisher is the logged-in user,
 * then calls updatePurcure to copy the purchase fields into the layout. releseStatuses builds a
 * share popup whose callback does one of four things, by chosen platform: saves a screenshot,
 * passes the status link to share, saves a QR code, or calls follow.
 */
package com.ralretia.cc.uis.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

/**
 * 采购详情 采购订单详情   采购动态详情  此界面为采购动态和采购订单通用界面     采购我的页面有采购动态和采购订单详情
 */
public class ProcureDeatailFragment extends BaseFragment {
    /**
     * 采购数据相关
     */
    @ViewInject(R.id.product_name)
    private DefineTextView product_name;
    @ViewInject(R.id.end_date)
    private DefineTextView end_date;
    @ViewInject(R.id.purchase_num)
    private DefineTextView purchase_num;
    @ViewInject(R.id.product_manufactures)
    private DefineTextView product_manufactures;
    @ViewInject(R.id.is_need_sample)
    private DefineTextView is_need_sample;
    @ViewInject(R.id.price)
    private DefineTextView price;
    @ViewInject(R.id.product_supply_state)
    private DefineTextView product_supply_state;
    @ViewInject(R.id.product_other_requirements)
    private DefineTextView product_other_requirements;
    /**
     * 公司简介相关
     */
    @ViewInject(R.id.company_address)
    private DefineTextView company_address;
    @ViewInject(R.id.company_oprs)
    private DefineTextView company_oprs;
    @ViewInject(R.id.company_headcount)
    private DefineTextView company_headcount;
    @ViewInject(R.id.company_advantages)
    private DefineTextView company_advantages;
    @ViewInject(R.id.company_manufactures)
    private DefineTextView company_manufactures;
    @ViewInject(R.id.sale_other_requirements)
    private DefineTextView sale_other_requirements;
    /**
     * 图片相关
     */
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;

    /**
     * 顶部相关
     */
    @ViewInject(R.id.persion_name)
    private TextView persion_name;//用户名字
    @ViewInject(R.id.department)
    private TextView department;//用户部门
    @ViewInject(R.id.dynamic_time)
    private TextView dynamic_time;//动态更新时间
    @ViewInject(R.id.company_dynamic_detail_release_man)
    private ImageView company_dynamic_detail_release_man;//动态详情发布人的头像
    @ViewInject(R.id.product_description)
    private DefineTextView product_description;//采购描述
    @ViewInject(R.id.company_dynamic_detail_release_info)
    private LinearLayout company_dynamic_detail_release_info;
    @ViewInject(R.id.info_release_person_layout)
    private LinearLayout info_release_person_layout;//点击头像进入联系人详情
    @ViewInject(R.id.purchase_layout)
    private LinearLayout purchase_layout;//采购详情布局，保存图片时使用
    @ViewInject(R.id.adv_bottom_layout)
    private LinearLayout adv_bottom_layout;//底部广告栏
    /**
     * 界面数据，采购动态详情/采购订单详情
     */
    private Statuses statuses;
    /**
     * purchase and user come from the same source as statuses. updatePurcure and the share
     * callbacks read purchase without a null check, so updateNet must have set it.
     */
    private Purchase purchase;
    private User user;
    //采购订单详情
    private Order order;
    /**
     * source_type picks the data source: 1 reads a Statuses under "statuses" and 2 reads an Order
     * under "order". getInt yields 0 when the key is absent. 0 or any other value leaves every
     * data field null and skips updatePurcure.
     */
    private long source_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_trans_purcure_deatail, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        source_type = bundle.getInt("source_type");
        if (source_type == 1) {
            statuses = (Statuses) bundle.getSerializable("statuses");
            user = statuses.getUser();
            purchase = statuses.getPurchase();
        } else if (source_type == 2) {
            order = (Order) bundle.getSerializable("order");
            user = order.getPurchase_user();
            purchase = order.getPurchase();
            // The share link is the order's status.
            statuses = order.getStatuses();
        }

    }

    @Override
    protected void initData() {
        super.initData();
        // The free-text fields get a line count of 100. end_date, purchase_num, is_need_sample,
        // price, product_supply_state and company_headcount keep their layout setting.
        product_description.setLines(100);
        product_name.setLines(100);
        product_manufactures.setLines(100);
        product_other_requirements.setLines(100);

        company_address.setLines(100);
        company_oprs.setLines(100);
        company_advantages.setLines(100);
        company_manufactures.setLines(100);

        sale_other_requirements.setLines(100);

        //判断当前发布采购动态的联系人是否是自己本人,如果是自己，那么隐藏点击联系人进入联系人界面
        User loginUser = CEApp.getInstance().getCurrentUser();
        // Both users must be known for the comparison. If either is null the row stays visible,
        // and a click on it opens contact details only when user is set.
        if (user != null && loginUser != null) {
            if ((loginUser.getId()) == (user.getId())) {
                info_release_person_layout.setVisibility(View.GONE);
            }
        }

        // updatePurcure repeats this check itself; for any other source type the views keep their
        // layout defaults.
        if (source_type == 1 || source_type == 2) {
            updatePurcure();
        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        info_release_person_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    Bundle bundle = new Bundle();
                    // The contact screen gets only the publisher's id, under the key "user_id".
                    bundle.putLong("user_id", user.getId());
                    startActivity(ContactDetailsActivity.class, bundle);
                }
            }
        });
    }

    /**
     * 更新采购动态界面
     */
    private void updatePurcure() {
        if (source_type == 1 || source_type == 2) {
            if (user != null) {
                if (TextUtils.isEmpty(user.getAvatar())) {
                    company_dynamic_detail_release_man.setImageResource(R.mipmap.empty_people_img);//默认图片
                } else {
                    //显示发布人的头像
                    Glide.with(activity).load(user.getAvatar()).into(company_dynamic_detail_release_man);
                }
                // The name line is the user's name, with "|" and the phone number added only when
                // the user shares contact details and the number is non-empty. For example, name
                // "N" and number "123" give "N|123".
                StringBuilder sb = new StringBuilder(user.getName());
                if (user.isShare_contact() && !TextUtils.isEmpty(user.getPhonenumber())) {
                    sb.append("|").append(user.getPhonenumber());
                }
                persion_name.setText(sb.toString());
                Company company = user.getCompany();
                // With no company, department is not cleared and keeps its current text.
                if (company != null) {
                    department.setText(company.getName());
                }
            } else {
                // With no publisher the header is blanked and the placeholder avatar shown, but
                // the purchase fields below are still filled.
                persion_name.setText("");
                department.setText("");
                company_dynamic_detail_release_man.setImageResource(R.mipmap.empty_people_img);//默认图片
            }
            //更新时间
            dynamic_time.setText(Utils.getHandleTime(purchase.getCreated_at()));

            product_description.setContent(purchase.getDescription());//采购描述
            //产品
            product_name.setContent(purchase.getProduct_name());
            // The end date and, above, the creation time go through Utils helpers before display
            // rather than being shown as stored.
            end_date.setContent(Utils.DateTZ2Normal(purchase.getEnd_date()));
            purchase_num.setContent(purchase.getQty());
            product_manufactures.setContent(purchase.getManufactures());
            // Flags and codes become fixed labels: is_need_sample true shows 需要 and false shows
            // 不需要. req_type 1 shows the long-term label, and every other value, 0 included, shows
            // the one-time label.
            is_need_sample.setContent(purchase.is_need_sample() ? "需要" : "不需要");
            price.setContent(purchase.getPrice());
            product_supply_state.setContent(purchase.getReq_type() == 1 ? "长期需求" : "一次性需求");
            product_other_requirements.setContent(purchase.getRemark());
            //公司
            company_address.setContent(purchase.getReq_province() + " " + purchase.getReq_city());
            company_oprs.setContent(purchase.getReq_oprs());
            company_headcount.setContent(purchase.getReq_headcount());
            company_advantages.setContent(purchase.getReq_advantages());
            company_manufactures.setContent(purchase.getReq_manufactures());

            sale_other_requirements.setContent(purchase.getReq_others());
            //图片显示相关
            photo_container.setPathStrings(purchase.getImages());
        }

    }

    /**
     * /orders/{id} GET请求，获取订单详情
     *
     * @param id
     */
    private void getOrderDetail(long id) {

        RequestManager.getParseClass("/orders/" + id, "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                order = new Gson().fromJson(dataBean.toString(), Order.class);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });

    }

    @Override
    public void releseStatuses() {
        super.releseStatuses();
        // A new popup is built on each call and anchored to the activity's decor view. The
        // callback below captures it so each platform branch can reach its shareUtils.
        final PopupShareCustomBoard popupShareCustomBoard = new PopupShareCustomBoard(activity);
        popupShareCustomBoard.initPopView(activity.getWindow().getDecorView());
        popupShareCustomBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
            @Override
            public void onDismiss() {//分享窗口消失的回调
            }

            @Override
            public void onShare(SHARE_MEDIA share_media) {
                //根据分享媒体的不同而进行相应的操作
                if (share_media == SHARE_MEDIA.INSTAGRAM) {
                    // The ad bar is shown only around the capture. saveBitmap2 draws
                    // purchase_layout while the bar is visible, then the bar is hidden again, so
                    // the saved image carries it but the screen does not keep it.
                    adv_bottom_layout.setVisibility(View.VISIBLE);//底部广告栏显示
                    //生成Bitmap的操作
                    Utils.saveBitmap2(purchase_layout);
                    adv_bottom_layout.setVisibility(View.GONE);
                    Utils.showToast(activity, "图片已保存至/sdcard/ralretia");
                } else if (share_media == SHARE_MEDIA.QQ ||
                        share_media == SHARE_MEDIA.QZONE || share_media == SHARE_MEDIA.WEIXIN
                        || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    // These four platforms all get the same content; only the SHARE_MEDIA value
                    // passed differs.
                    AppLog.e("imageS: " + purchase.getImages());
                    // The image passed is the part before the first comma, e.g. "a.jpg,b.jpg"
                    // gives "a.jpg". A list with no comma is passed whole. The link is built from
                    // statuses, the order's own for source type 2.
                    popupShareCustomBoard.shareUtils.performShare(share_media, purchase.getDescription(), purchase.toShare(), "http://www.share.example/m/statuses.html?id=" + statuses.getId(),
                            purchase.getImages().split(",")[0]);

                } else if (share_media == SHARE_MEDIA.DOUBAN) {
                    //创建二维码图片并保存
                    String qrCodeStr = "http://www.share.example/m/statuses.html?id=" + statuses.getId();
                    // The QR code encodes the same status link used for sharing. A WriterException
                    // from encoding is only printed, so no toast appears on that path.
                    try {
                        Utils.createQRCode(qrCodeStr, 300);
                        Utils.showToast(activity, "二维码已保存至/sdcard/ralretia");
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                } else if (share_media == SHARE_MEDIA.TWITTER) {
                    // Twitter uses performFollow with the same arguments as the share branch; any
                    // platform not matched here does nothing.
                    popupShareCustomBoard.shareUtils.performFollow(share_media, purchase.getDescription(), purchase.toShare(), "http://www.share.example/m/statuses.html?id=" + statuses.getId(), purchase.getImages().split(",")[0]);
                }
            }
        });
    }
}
