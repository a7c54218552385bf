/*
 * Collects a purchase request in a form, checks the required fields, uploads any attached photos
 * to Qiniu storage and then posts the request to the company's purchase endpoint. A release first
 * validates the form. With photos, it fetches an upload token, uploads each photo and posts only
 * once every upload has reported back. Without photos, it posts at once. postStatus reads the
 * shared fields images, province, city and share, and the key lists set by the upload step. On
 * success it either resets the form or opens a share board that resets the form when dismissed.
 * company_id must arrive through updateNet before a post, because it forms the request path.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.dialogs.DateTimeDialog;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.uis.me.DictionaryActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import org.json.JSONObject;

/**
 * 类说明：发布动态-我要采购页面
 */
public class ReleaseDynamicMeProcureFragment extends BaseFragment {

    @ViewInject(R.id.layout_parent)
    private LinearLayout layout_parent;

    @ViewInject(R.id.description)
    private DefineTextEditView description;

    @ViewInject(R.id.product_name)
    private DefineTextEditView product_name;

    @ViewInject(R.id.end_date)
    private DefineTextView end_date;

    @ViewInject(R.id.qty)
    private DefineTextEditView qty;

    @ViewInject(R.id.product_manufactures)
    private DefineTextEditView product_manufactures;

    /**
     * Sent as is_need_sample; resetData sets it back to checked.
     */
    @ViewInject(R.id.is_need_sample)
    private ToggleButton is_need_sample;

    /**
     * Sent as req_type, 1 when checked and 2 when not; resetData sets it back to checked.
     */
    @ViewInject(R.id.req_type)
    private ToggleButton req_type;

    @ViewInject(R.id.price)
    private DefineTextEditView price;

    /**
     * Shows the chosen district, but the request takes province and city from the fields set in
     * onActivityResult, not this text.
     */
    @ViewInject(R.id.req_district)
    private DefineTextView req_district;

    @ViewInject(R.id.req_headcount)
    private DefineTextView req_headcount;

    @ViewInject(R.id.req_oprs)
    private DefineTextView req_oprs;

    @ViewInject(R.id.req_manufactures)
    private DefineTextView req_manufactures;

    @ViewInject(R.id.req_advantages)
    private DefineTextView req_advantages;

    @ViewInject(R.id.req_others)
    private DefineTextEditView req_others;

    @ViewInject(R.id.remark)
    private DefineTextEditView remark;

    /**
     * Holds the attached photos; its getPhotos list is what gets uploaded on release.
     */
    @ViewInject(R.id.company_info_photo_container)
    private ShowPhotoItemContainer company_info_photo_container;

    /**
     * Made visible only while layout_parent is saved as a bitmap, then hidden again.
     */
    @ViewInject(R.id.adv_bottom_layout)
    private LinearLayout adv_bottom_layout;

    /**
     * Slot tapped last; afterPhotoTook writes the returned photos starting at this position.
     */
    private int mCurrentPosition;
    /**
     * Slot count reported by the container, passed to the album as maxCount.
     */
    private int mSelectMaxCount;
    /**
     * Stays true in this class; it is passed to the photo viewer and gates the handling of viewer
     * results (request code 2).
     */
    private boolean isDelete = true;
    private List<String> listTestDatas;
    /**
     * Set by updateNet and used as the path segment in postStatus.
     */
    private long company_id;
    /**
     * Comma-joined photo URLs built by getUploadString; the first entry is also the share image.
     */
    private String images = "";
    /**
     * Filled from the district result; both stay empty for the nationwide choice.
     */
    private String province = "";
    private String city = "";

    /**
     * Created on the first tap of end_date and reused afterwards.
     */
    private DateTimeDialog dialog;
    /**
     * Fetched before each upload batch; supplies the upload token and the URL prefix for images.
     */
    private UploadToken uploadToken;
    /**
     * Snapshot of the container photos taken at release; uploadPhoto walks this list.
     */
    private List<String> photoList;
    /**
     * Keys of the current upload batch; a batch is finished once the success and fail counts add
     * up to its size.
     */
    private List<String> keyList=new ArrayList<>();
    private List<String> successkeyList=new ArrayList<>();
    private List<String> failkeyList=new ArrayList<>();
    /**
     * True only for a release-and-share; postStatus reads it to choose between opening the share
     * board and resetting.
     */
    private boolean share=false;

    /**
     * Empties the form after a plain post, or when the share board is dismissed, and clears the
     * key lists so the next batch starts from zero; both toggles go back to checked.
     */
    private void resetData(){
        description.clear();
        product_name.clear();
        end_date.clear();
        qty.clear();
        product_manufactures.clear();
        is_need_sample.setChecked(true);
        price.clear();
        req_type.setChecked(true);
        remark.clear();
        req_district.clear();
        req_oprs.clear();
        req_headcount.clear();
        req_advantages.clear();
        req_manufactures.clear();
        req_others.clear();
        images = "";
        keyList.clear();
        successkeyList.clear();
        failkeyList.clear();
        company_info_photo_container.reset();
    }

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        // Bundle.getLong gives 0 when the key is absent.
        company_id = bundle.getLong("company_id");
    }

    @Override
    protected void initListener() {
        super.initListener();
        // An empty slot opens the album picker (request 4); a filled slot opens the viewer with
        // all current photos (request 2).
        company_info_photo_container.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int count, View v, int position, boolean isEmpty) {
                // Stored before launching so the result handlers know which slot to fill.
                mSelectMaxCount = count;
                mCurrentPosition = position;
                if (isEmpty) {
                    Intent intent = new Intent(activity, SelectPhotoAlbumActivity.class);
                    intent.putExtra("maxCount", mSelectMaxCount);
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ShowPhotoActivity.class);
                    intent.putStringArrayListExtra("photoUrls", company_info_photo_container.getPhotos());
                    intent.putExtra("position", position);
                    intent.putExtra("isDelete", isDelete);
                    startActivityForResult(intent, 2);
                }
            }
        });

        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its callback are built once; the callback writes the chosen
                // string into end_date.
                if(dialog==null){
                    dialog = new DateTimeDialog(activity);
                    dialog.setSelectDateTimeInterface(new DateTimeDialog.SelectDateTimeInterface() {
                        @Override
                        public void selectDateTime(String dateTime) {
                            end_date.setContent(dateTime);
                        }
                    });
                }
                dialog.setTitle("选择最晚交货时间");
                // Passes the current text so the dialog opens on the value already chosen.
                dialog.init(end_date.getContent());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        company_info_photo_container.setShow(false);
        listTestDatas = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection fills the @ViewInject fields and binds the @OnClick handler below.
        view = inflater.inflate(R.layout.fragment_release_dynamic_me_procure, container, false);
        ViewUtils.inject(this, view);
        return view;
    }


    /**
     * Each dictionary row opens DictionaryActivity with a title, a dictionary path and its own
     * request code; the choice comes back in onActivityResult under that code.
     */
    @OnClick({R.id.req_manufactures,
            R.id.req_oprs,
            R.id.req_advantages,
            R.id.req_headcount,
            R.id.req_district})
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.req_manufactures:
                bundle.putString("title", "加工方式");
                bundle.putString("url", "/dict/manufacture");
                bundle.putInt("maxLen", 1);
                startActivityForResult(CEConstant.MANUFACUTRES, DictionaryActivity.class, bundle);
                break;
            case R.id.req_oprs:
                bundle.putString("title", "经营模式");
                bundle.putString("url", "/dict/opr-mode");
                bundle.putInt("maxLen", 1);
                startActivityForResult(CEConstant.OPR_MODE, DictionaryActivity.class, bundle);
                break;
            case R.id.req_advantages:
                bundle.putString("title", "企业优势");
                bundle.putString("url", "/dict/advantage");
                bundle.putInt("maxLen", 1);
                startActivityForResult(CEConstant.PRODUCT_ADVANTAGE, DictionaryActivity.class, bundle);
                break;
            case R.id.req_headcount:
                bundle.putString("title", "员工数量");
                bundle.putString("url", "/dict/headcount");
                bundle.putInt("maxLen", 1);
                startActivityForResult(CEConstant.HEADCOUNT, DictionaryActivity.class, bundle);
                break;
            // Unlike the other rows, district passes no maxLen and a path without a leading slash.
            case R.id.req_district:
                bundle.putString("title", "所在地区");
                bundle.putString("url", "district");
                startActivityForResult(CEConstant.PRODUCT_DISCTRICT, DictionaryActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the form keeps its current values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:  //删除图片返回
                    if (isDelete) {
                        if (data == null) {
                            return;
                        }
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                        if (photoArry != null) {
                            // The viewer returns the list left after deletions, which replaces the
                            // container's photos.
                            company_info_photo_container.resetPhotoItems(photoArry);
                        }
                    }
                    break;
                case 4:    //选择图片返回
                    if (data == null) {
                        return;
                    }
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                    if (photoArry != null && !photoArry.isEmpty()) {
                        // Picked photos are compressed off the main thread before they reach the
                        // container.
                        new CompressHandler().execute(photoArry);
                    }
                    break;
                case CEConstant.MANUFACUTRES:    //加工模式选择
                    // Each dictionary result arrives in the "content" extra.
                    req_manufactures.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.OPR_MODE:
                    req_oprs.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.PRODUCT_ADVANTAGE:
                    req_advantages.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.HEADCOUNT:
                    req_headcount.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.PRODUCT_DISCTRICT:
                    // The content is expected as "province city". "A B" gives province A and city
                    // B and shows "A B". "A A" gives city "" and shows "A". The nationwide value
                    // clears both and shows that value.
                    String[] discts=data.getStringExtra("content").split(" ");
                    province=discts[0];
                    city=discts[1];
                    if("全国".equals(province)){
                        province="";
                        city="";
                        req_district.setContent("全国");
                    }else if(province.equals(city)){
                        city="";
                        req_district.setContent(province);
                    }else {
                        req_district.setContent(province+" "+city);
                    }
                    break;
            }
        }
    }

    /**
     * 去替换图片
     *
     * @param picPath
     */
    public void afterPhotoTook(String picPath) {
        // Replaces only the slot at mCurrentPosition with one path.
        company_info_photo_container.setPhotoItem(mCurrentPosition, picPath);
    }

    /**
     * 替换照片
     *
     * @param photoList
     */
    public void afterPhotoTook(ArrayList<String> photoList) {
        // Puts the compressed list into the container starting at mCurrentPosition.
        company_info_photo_container.setPhotoItems(mCurrentPosition, photoList);
    }

    /**
     * 图片压缩统一
     */
    class CompressHandler extends AsyncTask<List<String>, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            // Only the first list argument is compressed; the result goes to onPostExecute on the
            // main thread.
            return Utils.compressPhoto(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog covers the whole compression and closes in onPostExecute.
            showDialog("图片处理中...", false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            dismissDialog(true);
            // The dialog is closed before the photos are placed in the container.
            afterPhotoTook(result);
        }
    }

    /**
     * 发布动态
     */
    @Override
    public void releseStatuses() {
        // Checks the five required fields in order and stops at the first empty one with a toast;
        // price, remark and the requirement rows are optional.
        if (TextUtils.isEmpty(description.getContent())) {
            Utils.showToast(activity, "请先填写一句话描述！");
        } else if (TextUtils.isEmpty(product_name.getContent())) {
            Utils.showToast(activity, "请先填写产品名称或型号！");
        } else if (TextUtils.isEmpty(end_date.getContent())) {
            Utils.showToast(activity, "请先选择预计交货时间！");
        } else if (TextUtils.isEmpty(qty.getContent())) {
            Utils.showToast(activity, "请先填写数量！");
        } else if (TextUtils.isEmpty(product_manufactures.getContent())) {
            Utils.showToast(activity, "请先填写产品加工方式！");
        } else {
            share=false;
            // A snapshot of the photos is taken here, so changes made during upload do not join
            // this batch.
            photoList = company_info_photo_container.getPhotos();
            if(photoList.isEmpty()){
                // No keys or URLs of an earlier batch go with a post without photos.
                keyList.clear();
                images="";
                postStatus();
            }else {
                // With photos, the post is deferred until the upload batch finishes in
                // uploadPhoto.
                getUploadToken();
            }
        }
    }

    /**
     * Builds the share text as semicolon-separated label and value pairs, the date as shown.
     */
    public String toShare(){
        // The price label is appended even when price is empty. For example, product "X" and
        // method "Y" give "产品名称或型号：X;产品加工方式：Y;" and then the other three pairs.
        StringBuilder builder=new StringBuilder();
        builder.append("产品名称或型号：").append(product_name.getContent()).append(";");
        builder.append("产品加工方式：").append(product_manufactures.getContent()).append(";");
        builder.append("最晚交货时间：").append(end_date.getContent()).append(";");
        builder.append("数量：").append(qty.getContent()).append(";");
        builder.append("价格：").append(price.getContent()).append(";");
        return builder.toString();
    }

    /**
     * 发布并分享
     *
     * @param type
     */
    @Override
    public void releseStatuses(int type) {
        // type is handed to the base class; the rest matches the plain release except that share
        // becomes true.
        super.releseStatuses(type);
        if (TextUtils.isEmpty(description.getContent())) {
            Utils.showToast(activity, "请先填写一句话描述！");
        } else if (TextUtils.isEmpty(product_name.getContent())) {
            Utils.showToast(activity, "请先填写产品名称或型号！");
        } else if (TextUtils.isEmpty(end_date.getContent())) {
            Utils.showToast(activity, "请先选择预计交货时间！");
        } else if (TextUtils.isEmpty(qty.getContent())) {
            Utils.showToast(activity, "请先填写数量！");
        } else if (TextUtils.isEmpty(product_manufactures.getContent())) {
            Utils.showToast(activity, "请先填写产品加工方式！");
        } else {
            // share is cleared in the success path of postStatus and by a plain release.
            share=true;
            photoList = company_info_photo_container.getPhotos();
            if(photoList.isEmpty()){
                keyList.clear();
                images="";
                postStatus();
            }else {
                getUploadToken();
            }
        }
    }

    /**
     * Path is "/company/" + company_id + "/purchase", for example "/company/12/purchase" for id
     * 12.
     */
    private void postStatus() {
        StringBuffer sb = new StringBuffer("");
        sb.append("/company/").append(company_id).append("/purchase");
        RequestParams params = new RequestParams();
        params.put("description", description.getContent());
        params.put("product_name", product_name.getContent());
        params.put("end_date", Utils.DateNormal2TZ(end_date.getContent()));   //时间需要转化成后台需要的格式
        params.put("qty", qty.getContent());
        params.put("manufactures", product_manufactures.getContent());
        params.put("req_type",req_type.isChecked()?1:2);
        params.put("is_need_sample",is_need_sample.isChecked());
        // Optional fields are added only when they have content, so empty ones are left out of the
        // request.
        if (!price.isEmpty()) {
            params.put("price", price.getContent());
        }
        if (!remark.isEmpty()) {
            params.put("remark", remark.getContent());
        }

        // Must run before images is read. It rewrites images only when keyList has keys; otherwise
        // images keeps what the caller set, "" for a release without photos.
        getUploadString();
        if (!TextUtils.isEmpty(images)) {
            params.put("images", images);
        }
        // Both values may be empty after the nationwide choice, yet both are still sent.
        if (!req_district.isEmpty()) {
            params.put("req_province", province);
            params.put("req_city", city);
        }
        if (!req_advantages.isEmpty()) {
            params.put("req_advantages", req_advantages.getContent());
        }
        // The "不限" choice counts as no requirement and is left out, as for manufactures and oprs;
        // advantages has no such check.
        if (!req_headcount.isEmpty()&&!"不限".equals(req_headcount.getContent())) {
            params.put("req_headcount", req_headcount.getContent());
        }
        if (!req_manufactures.isEmpty()&&!"不限".equals(req_manufactures.getContent())) {
            params.put("req_manufactures", req_manufactures.getContent());
        }
        if (!req_oprs.isEmpty()&&!"不限".equals(req_oprs.getContent())) {
            params.put("req_oprs", req_oprs.getContent());
        }
        if (!req_others.isEmpty()) {
            params.put("req_others", req_others.getContent());
        }

        showDialog("发布采购动态中...");
        RequestManager.postParseClass(sb.toString(), "purchase", params, new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "发布采购动态成功");
                // In the share path, the form is reset when the board is dismissed rather than at
                // once, so toShare and description still read the posted values.
                if(share){
                    share=false;
                    Gson gson=new Gson();
                    // The returned status is parsed only for its id, which forms the share link.
                    final Statuses statuses=gson.fromJson(dataBean.toString(),Statuses.class);
                    PopupShareCustomBoard shareCustomBoard=new PopupShareCustomBoard(activity);
                    shareCustomBoard.initPopView(activity.getWindow().getDecorView());
                    shareCustomBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
                        @Override
                        public void onDismiss() {
                            resetData();
                        }

                        @Override
                        public void onShare(SHARE_MEDIA share_media) {
                            if(share_media==SHARE_MEDIA.INSTAGRAM){
                                // The bottom layout is shown just for the saved bitmap and hidden
                                // right after.
                                adv_bottom_layout.setVisibility(View.VISIBLE);
                                Utils.saveBitmap2(layout_parent);
                                Utils.showToast(activity,"图片已保存至/sdcard/ralretia");
                                adv_bottom_layout.setVisibility(View.GONE);
                            }else if(share_media==SHARE_MEDIA.QQ
                                    ||share_media==SHARE_MEDIA.QZONE
                                    ||share_media==SHARE_MEDIA.WEIXIN
                                    ||share_media==SHARE_MEDIA.WEIXIN_CIRCLE){
                                // The first image URL is the share image; with images "" the split
                                // gives [""], so index 0 is "".
                                shareCustomBoard.shareUtils.performShare(share_media,description.getContent(),toShare(),"http://www.site.example/m/statuses.html?id="+statuses.getId(),images.split(",")[0]);
                            }else if(share_media==SHARE_MEDIA.DOUBAN){
                                String shareUrl="http://www.site.example/m/statuses.html?id="+statuses.getId();
                                try {
                                    // Saves a 300-pixel QR code of the status link instead of
                                    // calling a share API.
                                    Utils.createQRCode(shareUrl,300);
                                    Utils.showToast(activity,"二维码已保存至/sdcard/ralretia");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                            }else if(share_media==SHARE_MEDIA.TWITTER){
                                // Same arguments as the share call above, sent through
                                // performFollow.
                                shareCustomBoard.shareUtils.performFollow(share_media,description.getContent(),toShare(),"http://www.site.example/m/statuses.html?id="+statuses.getId(),images.split(",")[0]);
                            }
                        }
                    });
                }else {
                    // A plain release clears the form right after success.
                    resetData();
                }
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                // On failure the form and photos are kept, so the user can release again.
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }
        });
    }

    private void getUploadString() {
        StringBuilder builder=new StringBuilder();
        for(String key:keyList){
            // Each key becomes prefix/key, joined with commas, and the trailing comma is then cut
            // off. For example, prefix "p" with keys "a" and "b" gives "p/a,p/b". This uses every
            // key in keyList; postStatus gets here after an upload only when all of them succeeded.
            builder.append(uploadToken.getUrl_prefix()).append("/").append(key).append(",");
        }
        // The cut removes the trailing comma; an empty keyList leaves images as it was.
        if(!keyList.isEmpty()){
            images=builder.substring(0,builder.length()-1);
        }
    }

    /**
     * 获取上传照片token
     */
    private void getUploadToken() {
        // This dialog stays open through token fetch and upload; it is closed on a token error,
        // after a failed batch, or by the post that follows.
        showDialog("图片上传中...");
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson=new Gson();
                // The upload can only start once the token is parsed, because both the token and
                // the URL prefix come from it.
                uploadToken=gson.fromJson(dataBean.toString(),UploadToken.class);
                uploadPhoto();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity,errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity,R.string.warning_server_error);
            }
        });
    }

    /**
     * 上传图片至七牛云
     */
    private void uploadPhoto(){
        // The progress handler only logs each key's percentage; the other options are left unset.
        UploadOptions uploadOptions = new UploadOptions(null, null, false,new UpProgressHandler(){
                public void progress(String key, double percent){
                    AppLog.e( "key: " + key + " percent" + percent);
                }
            }, null);
        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        // All three lists are cleared first so that the counts refer only to this batch.
        successkeyList.clear();
        failkeyList.clear();
        keyList.clear();
        for(String photo:photoList) {
            // Every key is added to keyList before any result is counted, because put returns
            // before its upload completes.
            final String key = Utils.getPhotoName(photo);
            keyList.add(key);
            // Completions can arrive in any order; the count check makes the last one decide. For
            // example, with 3 photos, 2 successes and 1 failure, the third result brings the sum
            // to 3, failures are non-empty, and the dialog closes without a post.
            uploadManager.put(photo, key, uploadToken.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            if (info.isOK()) {
                                successkeyList.add(key);
                                // 所有图片都有上传结果后再发布
                                // The post goes out only when none of the batch failed.
                                if (successkeyList.size() + failkeyList.size() == keyList.size()) {
                                    if (failkeyList.isEmpty()) {
                                        postStatus();
                                    } else {
                                        dismissDialog();
                                    }
                                }
                                // Logs the server response for a successful key.
                                AppLog.e(key + " result: " + res.toString());
                            } else {
                                // A failed key is counted and a toast is shown. The last result
                                // of the batch closes the dialog.
                                failkeyList.add(key);
                                AppLog.e("上传图片失败  " + key);
                                // Each failed photo shows its own toast, so several failures show
                                // several toasts.
                                Utils.showToast(activity, "图片上传失败，请重试");
                                if (successkeyList.size() + failkeyList.size() == keyList.size()) {
                                    dismissDialog();
                                }
                            }

                        }
                    }, uploadOptions
            );
        }
    }
}
