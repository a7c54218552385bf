/*
 * Shows another user's profile and their company's details, fetched from the server using the
 * "user_id" extra. From here the signed-in user can like or unlike that user, or open that user's
 * dynamics or a chat with them. Control runs from initData to getUserInfo, whose reply fills the
 * shared user field and calls setUserInfo. setUserInfo draws the profile and, when a company is
 * present, calls getOrders to list that company's orders. user stays null until that reply
 * arrives, so the title checkbox and both buttons test it before acting. The like calls keep
 * user's like_id current, so the next tap does the opposite action.
 */
package com.ralretia.cc.uis.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.OtherCompanyDynamicActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.CircleImageView;
import com.ralretia.cc.views.widgets.DefineOrder;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

@ContentView(R.layout.activity_contact_details)
public class ContactDetailsActivity extends BaseActivity {
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.persion_name)
    private TextView persion_name;
    @ViewInject(R.id.moreContact)
    private TextView moreContact;
    @ViewInject(R.id.text_info_flag)
    private TextView text_info_flag;
    @ViewInject(R.id.avatar)
    private CircleImageView avatar;
    @ViewInject(R.id.company_name)
    private DefineTextView company_name;
    @ViewInject(R.id.company_address)
    private DefineTextView company_address;
    @ViewInject(R.id.company_phone)
    private DefineTextView company_phone;
    @ViewInject(R.id.company_bg)
    private ImageView company_bg;
    @ViewInject(R.id.company_oprs)
    private DefineTextView company_oprs;
    @ViewInject(R.id.company_headcount)
    private DefineTextView company_headcount;
    @ViewInject(R.id.company_manufactures)
    private DefineTextView company_manufactures;
    @ViewInject(R.id.company_products)
    private DefineTextView company_products;
    @ViewInject(R.id.company_product_types)
    private DefineTextView company_product_types;
    @ViewInject(R.id.company_product_applications)
    private DefineTextView company_product_applications;
    @ViewInject(R.id.company_advantages)
    private DefineTextView company_advantages;
    @ViewInject(R.id.company_raw_material_demand)
    private DefineTextView company_raw_material_demand;
    @ViewInject(R.id.company_description)
    private DefineTextView company_description;
    @ViewInject(R.id.company_industrys)
    private DefineTextView company_industrys;
    @ViewInject(R.id.company_remark)
    private DefineTextView company_remark;
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;
    @ViewInject(R.id.message_send_message)
    private TextView message_send_message;
    @ViewInject(R.id.layout_parent)
    private ScrollView layout_parent;
    @ViewInject(R.id.order_layout)
    private LinearLayout order_layout;

    private Bundle bundle;
    private long user_id;
    private User user;
    @Override
    protected void initData() {
        super.initData();
        company_address.setLines(100);
        company_oprs.setLines(100);
        company_manufactures.setLines(100);
        company_products.setLines(100);
        company_product_types.setLines(100);
        company_product_applications.setLines(100);
        company_advantages.setLines(100);
        company_raw_material_demand.setLines(100);
        company_description.setLines(100);
        company_industrys.setLines(100);
        company_remark.setLines(100);
        company_name.setLines(100);

        bundle=getIntent().getExtras();
        // Without extras no request is made and user stays null, so the buttons and like box do
        // nothing beyond their login checks.
        if (bundle!=null){
            user_id=bundle.getLong("user_id");
            // The key is the chat activity's class name. When this screen was opened from that
            // chat, the send-message button is hidden so the user cannot open a second chat on top
            // of it.
            boolean fromChat=bundle.getBoolean(ContactPersonDialogActivity.class.getName());
            if (fromChat){
                message_send_message.setVisibility(View.GONE);
            }else{
                message_send_message.setVisibility(View.VISIBLE);
            }
            getUserInfo();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(new DefineTitleNaviCheckbox.NavigateListener() {
            @Override
            public void navigateLeft(View v) {
                finish();
            }

            @Override
            public void navigateEdittext(View v) {

            }
            @Override
            public void navigateRight(View v) {
                // The like box toggles itself on tap, so each early exit unchecks it again to undo
                // the tap.
                if (CEApp.getInstance().getCurrentUser()==null){
                    ((CheckBox)v).setChecked(false);
                    Utils.showToast(getApplicationContext(), R.string.warning_login);
                    return;
                }
                // Until the user has loaded there is no like to change, so the checkbox goes back.
                if (user==null){
                    ((CheckBox)v).setChecked(false);
                    return;
                }
                // A like_id of 0 means this user is not liked yet, so tapping posts a like (type
                // 2, target this user). Otherwise the existing like is deleted by its id.
                if (user.getLike_id()==0){
                    usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 2, user.getId());
                }else{
                    usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),user.getLike_id());
                }
            }
        });
    }
    @OnClick({R.id.message_send_message,R.id.check_dynamic})
    public void onClick(View v){
        int id=v.getId();
        switch (id){
            case R.id.check_dynamic:
                // Reuses the incoming bundle, so its original extras go along with the keys added
                // here. Both buttons wait for the user to load.
                if (user==null){
                    break;
                }
                if (bundle==null){
                    bundle=new Bundle();
                }
                // Marks this class as the launcher, using its class name as the key. "id" carries
                // the profile's user id, and "company_name" is filled with user.getName().
                bundle.putBoolean(ContactDetailsActivity.class.getName(),true);
                bundle.putLong("id",user_id);
                bundle.putInt("type",0);
                bundle.putString("company_name",user.getName());
                startActivity(OtherCompanyDynamicActivity.class,bundle);

                break;
            case R.id.message_send_message:
                    // Needs both a signed-in user and a loaded profile. The chat gets the
                    // profile's id under "frinds_id" and its name under "name".
                    if (CEApp.getInstance().getCurrentUser()==null){
                        Utils.showToast(getApplicationContext(), R.string.warning_login);
                    }else if (user!=null){
                        if (bundle==null){
                            bundle=new Bundle();
                        }
                        bundle.putLong("frinds_id",user_id);
                        bundle.putString("name",user.getName());
                        bundle.putBoolean(ContactDetailsActivity.class.getName(),true);
                        startActivity(ContactPersonDialogActivity.class,bundle);
                    }
                break;
        }
    }
    /**
     * Does nothing until getUserInfo has stored a user.
     */
    private void setUserInfo(){
        if (user!=null){
            titleNavi.setTitle(user.getName());
            if (!TextUtils.isEmpty(user.getAvatar())){
                Glide.with(getApplicationContext()).load(user.getAvatar()).into(avatar);
            }else{
                avatar.setImageResource(R.mipmap.empty_people_img);
            }
            // The header joins the name, the department and, only when the user shares contacts,
            // the phone, using "|". For example name N, department D and shared phone P give
            // "N|D|P"; an empty department gives "N|P".
            StringBuilder stringBuilder=new StringBuilder(user.getName());
            if (!TextUtils.isEmpty(user.getDepartment())){
                stringBuilder.append("|").append(user.getDepartment());
            }
            if (user.isShare_contact()&&!TextUtils.isEmpty(user.getPhonenumber())){
                stringBuilder.append("|").append(user.getPhonenumber());
            }
            persion_name.setText(stringBuilder.toString());
            moreContact.setText(user.getContact());
            // The title checkbox mirrors the like state: checked only when like_id is non-zero.
            if (user.getLike_id()==0){
                titleNavi.setCheck(false);
            }else{
                titleNavi.setCheck(true);
            }
            Company company=user.getCompany();
            if (company!=null){
                company_name.setContent(company.getName());
                company_address.setContent(company.getAddress());
                company_phone.setContent(company.getPhone());
                company_oprs.setContent(company.getOprs());
                company_headcount.setContent(company.getHeadcount());
                company_manufactures.setContent(company.getManufactures());
                company_products.setContent(company.getProducts());
                company_product_types.setContent(company.getProduct_types());
                company_product_applications.setContent(company.getProduct_field());
                company_advantages.setContent(company.getAdvantages());
                company_raw_material_demand.setContent(company.getMaterial_req());
                company_description.setContent(company.getDescription());
                company_industrys.setContent(company.getIndustrys());
                company_remark.setContent(company.getRemark());
                photo_container.setPathStrings(company.getImages());
                // images is a comma-separated list, and the first entry becomes the background.
                // split drops trailing empty strings, so a value made only of commas yields an
                // empty array and falls back to the placeholder.
                if (!TextUtils.isEmpty(company.getImages())){
                    String[] image=company.getImages().split(",");
                    if (image.length>0){
                        Glide.with(getApplicationContext()).load(image[0]).into(company_bg);
                    }else{
                        company_bg.setImageResource(R.mipmap.home_switch_pholder_img);
                    }
                }else{
                    company_bg.setImageResource(R.mipmap.home_switch_pholder_img);
                }
                // Orders load only after a company is shown, and only when the user has one.
                getOrders(company.getId());
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo(){
        // GETs "/users/{user_id}" and turns the reply into a User with Gson. That fills the field
        // every other handler depends on, then draws the screen.
        RequestManager.getParseClass("/users/" + user_id, "user", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                user = gson.fromJson(dataBean.toString(), User.class);
                setUserInfo();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }

        });
    }
    /**
     * Clears earlier rows first so a reload does not duplicate them. Company id 5 builds
     * "/orders?company_id=5&status=2&pagesize=10", so at most ten orders with status 2 are asked
     * for.
     */
    private void getOrders(final long company_id){
        order_layout.removeAllViews();
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("/orders");
        stringBuilder.append("?company_id=").append(company_id);
        stringBuilder.append("&status=2");
        stringBuilder.append("&pagesize=10");
        RequestManager.getParseClass(stringBuilder.toString(), "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // Each returned order becomes a DefineOrder row, given the company id, and rows
                // are added in response order. Errors are passed to the base listener only, with
                // no toast.
                List<Order> orderList=new Gson().fromJson(dataBean.toString(),new TypeToken<List<Order>>(){}.getType());
                for (Order order:orderList){
                    DefineOrder defineOrder=new DefineOrder(ContactDetailsActivity.this);
                    defineOrder.setCompanyOrder(order,company_id);
                    order_layout.addView(defineOrder);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * 删除单个收藏
     */
    public void usersIdLikesLikeIdDelete( long id,long likeId) {
        // Company-neutral path: signed-in user id 7 and like id 42 give "/users/7/likes/42".
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id)
                .append("/likes/");
        buffer.append(likeId);
        AppLog.e(buffer.toString());
        RequestManager.deleteParseClass(buffer.toString(), "likes", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "删除成功");
                // Resetting like_id to 0 makes the next checkbox tap post a new like instead of
                // deleting.
                user.setLike_id(0);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }

        });
    }


    /**
     * POSTs to "/users/{id}/likes" with "type" and "target_id". This screen calls it with type 2
     * and the profile's user id as the target.
     */
    public void usersIdLikesPost( long id, int type,
                                 long targetId) {
        final StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id)
                .append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("target_id",targetId);
        AppLog.e("target_id: "+targetId);
        RequestManager.postParseClass(buffer.toString(), "likes", params, new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "收藏成功");
                Gson gson = new Gson();
                // The reply is read as a Likes object, and its id is stored so the next tap
                // deletes this same like.
                Likes likes= gson.fromJson(dataBean.toString(), Likes.class);
                user.setLike_id(likes.getId());
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                Utils.showToast(getApplicationContext(), error);
            }


        });
    }
}
