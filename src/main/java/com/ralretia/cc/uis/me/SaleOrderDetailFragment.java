/*
 * Read-only page showing a sale listing: the publisher's avatar, name and company, the listing
 * fields, and share actions. updateNet fills user, sales and statuses from either a Statuses extra
 * (source_type 1) or an Order extra (source_type 2). initData then renders them through
 * updateSale, so updateNet must run before initData for anything to show. releseStatuses opens the
 * share board and maps the chosen target to one of four actions: saving an image, sharing a link,
 * saving a QR code, or following.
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

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class SaleOrderDetailFragment extends BaseFragment {

    @ViewInject(R.id.dynamic_time)
    private TextView dynamic_time;
    @ViewInject(R.id.product_name)
    private DefineTextView product_name;
    @ViewInject(R.id.company_product_applications)
    private DefineTextView company_product_applications;
    @ViewInject(R.id.end_date)
    private DefineTextView end_date;
    @ViewInject(R.id.purchase_num)
    private DefineTextView purchase_num;
    @ViewInject(R.id.price)
    private DefineTextView price;
    @ViewInject(R.id.advantages)
    private DefineTextView advantages;
    @ViewInject(R.id.product_supply_state)
    private DefineTextView product_supply_state;
    @ViewInject(R.id.moreContact)
    private DefineTextView moreContact;
    @ViewInject(R.id.description)
    private DefineTextView description;
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;
    private Sales sales;
    @ViewInject(R.id.company_dynamic_detail_release_man)
    private ImageView company_dynamic_detail_release_man;
    @ViewInject(R.id.persion_name)
    private TextView persion_name;
    @ViewInject(R.id.department)
    private TextView department;
    @ViewInject(R.id.adv_bottom_layout)
    private LinearLayout adv_bottom_layout;
    @ViewInject(R.id.info_release_person_layout)
    private LinearLayout info_release_person_layout;
    @ViewInject(R.id.sale_layout)
    private LinearLayout sale_layout;
    @ViewInject(R.id.company_dynamic_detail_release_info)
    private LinearLayout company_dynamic_detail_release_info;
    private long id;
    private User user;
    /**
     * Stays 0 until updateNet runs; only 1 and 2 lead to rendering.
     */
    private long source_type;
    private Statuses statuses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sale_order_detail, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        // Any source_type other than 1 or 2 leaves user, sales and statuses unchanged.
        source_type = bundle.getInt("source_type");
        if (source_type == 1) {
            statuses = (Statuses) bundle.getSerializable("statuses");
            user = statuses.getUser();
            sales = statuses.getSales();
        } else if (source_type == 2) {
            Order order = (Order) bundle.getSerializable("order");
            user = order.getSales_user();
            sales = order.getSales();
            // The share link is the order's status.
            statuses = order.getStatuses();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        description.setLines(100);
        product_name.setLines(100);
        advantages.setLines(100);
        moreContact.setLines(100);

        User loginUser = CEApp.getInstance().getCurrentUser();
        // The publisher row is hidden when the viewer is the publisher. If either user is missing,
        // the row stays visible.
        if (user != null && loginUser != null) {
            if (loginUser.getId() == user.getId()) {
                info_release_person_layout.setVisibility(View.GONE);
            }
        }
        if (source_type == 1 || source_type == 2) {
            updateSale();
        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        info_release_person_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the publisher's contact page only if a user was supplied.
                if (user != null) {
                    Bundle contactBundle = new Bundle();
                    contactBundle.putLong("user_id", user.getId());
                    startActivity(ContactDetailsActivity.class, contactBundle);
                }

            }
        });
    }

    private void updateSale() {
        if (source_type == 1 || source_type == 2) {
            if (user != null) {
                // An empty avatar shows the placeholder directly. Otherwise Glide loads the
                // avatar, showing the placeholder until it arrives.
                if (TextUtils.isEmpty(user.getAvatar())) {
                    company_dynamic_detail_release_man.setImageResource(R.mipmap.empty_people_img);
                } else {
                    Glide.with(activity).load(user.getAvatar()).placeholder(R.mipmap.empty_people_img).into(company_dynamic_detail_release_man);
                }
                // The phone is appended only when the user shares contact details and has a
                // number. The result looks like the name, then "|", then the phone number.
                StringBuilder nameBuilder = new StringBuilder(user.getName());
                if (user.isShare_contact() && !TextUtils.isEmpty(user.getPhonenumber())) {
                    nameBuilder.append("|").append(user.getPhonenumber());
                }
                persion_name.setText(nameBuilder.toString());
                Company company = user.getCompany();
                if (company != null) {
                    department.setText(company.getName());
                }
            } else {
                persion_name.setText("");
                department.setText("");
                company_dynamic_detail_release_man.setImageResource(R.mipmap.empty_people_img);
            }
            // sales is read without a null check, so updateNet must have supplied one whenever
            // source_type is 1 or 2.
            dynamic_time.setText(Utils.getHandleTime(sales.getCreated_at()));
            description.setContent(sales.getDescription());
            product_name.setContent(sales.getProduct_name());
            company_product_applications.setContent(sales.getProduct_field());
            end_date.setContent(Utils.DateTZ2Normal(sales.getEnd_date()));
            purchase_num.setContent(sales.getQty());
            price.setContent(sales.getPrice());
            advantages.setContent(sales.getAdvantages());
            // Sales type 1 shows the long-term supply label; any other value shows the one-time
            // supply label.
            product_supply_state.setContent(sales.getSales_type() == 1 ? "长期供应" : "一次性供应");
            moreContact.setContent(sales.getRemark());
            // Images are kept as one comma-separated string, which the share actions below also
            // split on ",".
            photo_container.setPathStrings(sales.getImages());
        }
    }

    @Override
    public void releseStatuses() {
        super.releseStatuses();
        final PopupShareCustomBoard popupShareCustomBoard = new PopupShareCustomBoard(activity);
        popupShareCustomBoard.initPopView(activity.getWindow().getDecorView());
        popupShareCustomBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
            @Override
            public void onShare(SHARE_MEDIA share_media) {
                if (share_media == SHARE_MEDIA.INSTAGRAM) {
                    // The bottom layout is shown only while sale_layout is saved as a bitmap. The
                    // saved image therefore includes it, but the screen does not.
                    adv_bottom_layout.setVisibility(View.VISIBLE);
                    Utils.saveBitmap2(sale_layout);
                    adv_bottom_layout.setVisibility(View.GONE);
                    Utils.showToast(activity, "图片已保存至/sdcard/ralretia");
                } else if (share_media == SHARE_MEDIA.QQ
                        || share_media == SHARE_MEDIA.QZONE
                        || share_media == SHARE_MEDIA.WEIXIN
                        || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    // The shared link is built from the statuses id, so statuses must be set. The
                    // first entry of the comma-separated image list is used as the share picture.
                    popupShareCustomBoard.shareUtils.performShare(share_media, sales.getDescription(),
                            sales.toShare(), "http://www.share-site.example/m/statuses.html?id=" + statuses.getId(), sales.getImages().split(",")[0]);
                } else if (share_media == SHARE_MEDIA.DOUBAN) {
                    // The QR code encodes the same statuses link at size 300. If encoding fails,
                    // the stack trace is printed and no toast is shown.
                    String qrCodeUrl = "http://www.share-site.example/m/statuses.html?id=" + statuses.getId();
                    try {
                        Utils.createQRCode(qrCodeUrl, 300);
                        Utils.showToast(activity, "二维码已保存至/sdcard/ralretia");
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                } else if (share_media == SHARE_MEDIA.TWITTER) {
                    // Passes the same description, share text, link and first image to the follow
                    // action. Targets not named in this method do nothing.
                    popupShareCustomBoard.shareUtils.performFollow(share_media,
                            sales.getDescription(),
                            sales.toShare(),
                            "http://www.share-site.example/m/statuses.html?id=" + statuses.getId(),
                            sales.getImages().split(",")[0]);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
