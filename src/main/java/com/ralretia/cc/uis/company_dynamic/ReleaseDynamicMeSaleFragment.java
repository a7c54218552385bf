/*
 * Runs the form for publishing a sales post for one company: it gathers the text fields, an end
 * date, a sales-type toggle and a set of photos, then sends them as one POST. Photos come from an
 * album picker or a photo viewer started for a result, are compressed on a background task, and
 * are then placed in the photo container. On release, six required fields are checked first. With
 * no photos the post is sent at once. Otherwise an upload token is fetched, each photo is
 * uploaded, and a callback counter sends the post only after every upload has reported back and
 * none failed. The key lists, the joined image string, the token and the share flag are shared by
 * this chain, and company_id must already have come in through updateNet.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
 * 发布销售动态
 */
public class ReleaseDynamicMeSaleFragment extends BaseFragment {
    @ViewInject(R.id.description)
    private DefineTextEditView description;
    @ViewInject(R.id.adv_bottom_layout)
    private LinearLayout adv_bottom_layout;
    @ViewInject(R.id.saleDynamicPhoto)
    private ShowPhotoItemContainer saleDynamicPhoto; // 动态照片显示，可添加和删除图片

    @ViewInject(R.id.product_name)
    private DefineTextEditView product_name;
    @ViewInject(R.id.company_product_applications)
    private DefineTextEditView company_product_applications;
    @ViewInject(R.id.layout_parent)
    private ScrollView layout_parent;
    @ViewInject(R.id.end_date)
    private DefineTextView end_date;
    @ViewInject(R.id.qty)
    private DefineTextEditView qty;
    @ViewInject(R.id.price)
    private DefineTextEditView price;
    @ViewInject(R.id.advantages)
    private DefineTextEditView advantages;
    @ViewInject(R.id.sales_type)
    private ToggleButton sales_type;
    @ViewInject(R.id.remark)
    private DefineTextEditView remark;

    
    private int mSelectMaxCount;  // 每次可选图片的最大数量
    private int mCurrentPosition;  // 当前点击的是第几个图片

    /**
     * Created on the first tap of the end-date field and kept afterwards, so its date callback is
     * registered only once and later taps reuse the same dialog.
     */
    private DateTimeDialog dialog;

    private List<String> listTestDatas;

    /**
     * Comma-joined URLs of the uploaded photos, rebuilt by getUploadString from keyList and the
     * token's URL prefix. It is sent as the "images" parameter only when non-empty, and the share
     * actions use its first entry.
     */
    private String images = "";

    /**
     * Supplied by updateNet and used to build the request path /company/{company_id}/sales, so
     * updateNet has to run before any release.
     */
    private long company_id;
    /**
     * Snapshot of the container's photo paths, taken when the user releases the post. uploadPhoto
     * walks this list to create one upload per entry.
     */
    private List<String> photoList;
    /**
     * Parsed from the /files/token response. Its token signs each upload, and its URL prefix is
     * put in front of every key when the image string is built, so it must be set before
     * getUploadString runs with a non-empty keyList.
     */
    private UploadToken uploadToken;
    /**
     * Passed to the photo viewer, and it also decides whether the viewer's returned list replaces
     * the container's photos.
     */
    private boolean isDelete = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_release_dynamic_me_sale, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void updateNet(Bundle args) {
        super.updateNet(args);
        // Read from the incoming arguments. If the key is missing, Bundle.getLong gives 0, and
        // that value ends up in the request path.
        company_id = args.getLong("company_id");
    }

    @Override
    protected void initListener() {
        super.initListener();

        // The container reports its allowed count and the tapped slot. Both are stored so that
        // later photos land at that slot. The add tile opens the album picker with request 4; an
        // existing photo opens the viewer with request 2 and the current list.
        saleDynamicPhoto.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int maxCount,
                                    View v, int position, boolean isAdd) {
                mSelectMaxCount = maxCount;
                mCurrentPosition = position;
                if (isAdd) {
                    Intent intent = new Intent(activity,
                            SelectPhotoAlbumActivity.class);
                    intent.putExtra("maxCount", mSelectMaxCount);
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ShowPhotoActivity.class);
                    intent.putStringArrayListExtra(
                            "photoUrls", saleDynamicPhoto.getPhotos());
                    intent.putExtra("position", position);
                    intent.putExtra("isDelete", isDelete);
                    startActivityForResult(intent, 2);
                }
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new DateTimeDialog(activity);
                    dialog.setSelectDateTimeInterface(new DateTimeDialog.SelectDateTimeInterface() {
                        @Override
                        public void selectDateTime(String res) {
                            end_date.setContent(res);
                        }
                    });
                }
                dialog.setTitle("选择预计交货时间");
                // Sets the title again on every tap and hands the dialog the date text currently
                // shown in the field.
                dialog.init(end_date.getContent());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        listTestDatas = new ArrayList<String>();
        saleDynamicPhoto.setShow(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or viewer leaves the photos as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 浏览相册
                case 2:
                    // The viewer returns the whole remaining list, and it replaces the container's
                    // items wholesale instead of being merged into them.
                    if (isDelete) {
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                                if (photoArry != null) {
                                    saleDynamicPhoto.resetPhotoItems(photoArry);
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                            // An empty selection is skipped, so no compress task and no progress
                            // dialog are started for it.
                            if (photoArry != null && !photoArry.isEmpty()) {
                                // Compression runs off the main thread. CompressHandler then
                                // passes the compressed paths to afterPhotoTook(ArrayList), which
                                // inserts them at mCurrentPosition.
                                new CompressHandler().execute(photoArry);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Puts a single path at the slot recorded by the last container tap.
     */
    public void afterPhotoTook(String path) {
        saleDynamicPhoto.setPhotoItem(mCurrentPosition, path);
    }

    public void afterPhotoTook(ArrayList<String> mphotoList) {
        saleDynamicPhoto.setPhotoItems(mCurrentPosition, mphotoList);
    }

    /**
     * Plain release. The six required fields are checked in form order, and the first empty one
     * shows its toast and stops the release. Advantages and remark are optional and are not
     * checked.
     */
    @Override
    public void releseStatuses() {
        if (TextUtils.isEmpty(description.getContent())) {
            Utils.showToast(activity, "请先填写一句话描述！");
            return;
        }
        if (TextUtils.isEmpty(product_name.getContent())) {
            Utils.showToast(activity, "请先填写产品名称或型号！");
            return;
        }
        if (TextUtils.isEmpty(company_product_applications.getContent())) {
            Utils.showToast(activity, "请先填写产品应用领域！");
            return;
        }
        if (TextUtils.isEmpty(end_date.getContent())) {
            Utils.showToast(activity, "请先选择预计交货时间！");
            return;
        }
        if (TextUtils.isEmpty(qty.getContent())) {
            Utils.showToast(activity, "请先填写数量！");
            return;
        }
        if (TextUtils.isEmpty(price.getContent())) {
            Utils.showToast(activity, "请先填写价格！");
            return;
        }

        share = false;
        photoList = saleDynamicPhoto.getPhotos();
        // With no photos the post goes straight out, without the keys and URLs of an earlier
        // batch; otherwise it waits for a token and for every upload to report back.
        if (photoList.isEmpty()) {
            keyList.clear();
            images = "";
            postStatus();
        } else {
            getUploadToken();
        }
    }

    /**
     * Share text built from the form fields, the date as shown, e.g. "产品名称或型号：X;数量：5;" and
     * so on, each part ending in ";".
     */
    public String toShare() {
        StringBuilder sb = new StringBuilder();
        sb.append("产品名称或型号：").append(product_name.getContent()).append(";");
        sb.append("产品应用领域：").append(company_product_applications.getContent()).append(";");
        sb.append("预计交货时间：").append(end_date.getContent()).append(";");
        sb.append("数量：").append(qty.getContent()).append(";");
        sb.append("价格：").append(price.getContent()).append(";");
        return sb.toString();
    }

    /**
     * Set only by releseStatuses(int) and cleared by a plain release and on the next successful
     * post, so a plain release never opens the share board.
     */
    private boolean share = false;

    /**
     * Same checks and the same branching as the plain release. The only difference is that share
     * is set to true, so a successful post opens the share board instead of resetting the form
     * straight away.
     */
    @Override
    public void releseStatuses(int type) {
        if (TextUtils.isEmpty(description.getContent())) {
            Utils.showToast(activity, "请先填写一句话描述！");
            return;
        }
        if (TextUtils.isEmpty(product_name.getContent())) {
            Utils.showToast(activity, "请先填写产品名称或型号！");
            return;
        }
        if (TextUtils.isEmpty(company_product_applications.getContent())) {
            Utils.showToast(activity, "请先填写产品应用领域！");
            return;
        }
        if (TextUtils.isEmpty(end_date.getContent())) {
            Utils.showToast(activity, "请先选择预计交货时间！");
            return;
        }
        if (TextUtils.isEmpty(qty.getContent())) {
            Utils.showToast(activity, "请先填写数量！");
            return;
        }
        if (TextUtils.isEmpty(price.getContent())) {
            Utils.showToast(activity, "请先填写价格！");
            return;
        }

        share = true;
        photoList = saleDynamicPhoto.getPhotos();
        if (photoList.isEmpty()) {
            keyList.clear();
            images = "";
            postStatus();
        } else {
            getUploadToken();
        }
    }

    /**
     * Returns the form to its initial state. The sales-type toggle goes back to checked, which
     * postStatus sends as 1. Runs after a plain post succeeds, or when the share board is
     * dismissed.
     */
    private void reset() {
        description.clear();
        product_name.clear();
        company_product_applications.clear();
        end_date.clear();
        qty.clear();
        price.clear();
        advantages.clear();
        sales_type.setChecked(true);
        remark.clear();
        images = "";
        keyList.clear();
        successkeyList.clear();
        failkeyList.clear();
        saleDynamicPhoto.reset();
    }

    /**
     * Builds and sends the sales post. It is reached either straight from a release without photos
     * or from the last successful upload callback. In the second case the "后台上传图片中..." progress
     * dialog from getUploadToken is still showing when this method opens its own dialog.
     */
    private void postStatus() {
        StringBuffer url = new StringBuffer("/company/");
        url.append(company_id).append("/sales");
        RequestParams requestParams = new RequestParams();
        // 必选
        requestParams.put("description", description.getContent());
        requestParams.put("product_name", product_name.getContent());
        requestParams.put("product_field", company_product_applications.getContent());
        // The end-date field holds the date as shown to the user. Utils.DateNormal2TZ converts it
        // to the form the request sends.
        requestParams.put("end_date", Utils.DateNormal2TZ(end_date.getContent()));
        requestParams.put("qty", qty.getContent());
        requestParams.put("price", price.getContent());

        // 选填
        if (!advantages.isEmpty()) {
            requestParams.put("advantages", advantages.getContent());
        }

        // The toggle maps to a numeric type: checked sends 1, unchecked sends 2.
        requestParams.put("sales_type", sales_type.isChecked() ? 1 : 2);

        if (!remark.isEmpty()) {
            requestParams.put("remark", remark.getContent());
        }

        // Rebuilds images from keyList before the emptiness check below. When keyList is empty,
        // images keeps whatever the caller left in it, and the no-photo branch of a release sets
        // it to "" first.
        getUploadString();

        if (!TextUtils.isEmpty(images)) {
            requestParams.put("images", images);
        }

        showDialog("后台发布销售动态中...");
        RequestManager.postParseClass(url.toString(), "sales", requestParams, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "发布销售动态成功");

                // The flag is cleared before the board opens, so a later plain release still
                // resets at once. The response is parsed into Statuses only to get the id used in
                // the shared link.
                if (share) {
                    share = false;
                    final Gson gson = new Gson();
                    final Statuses statuses = gson.fromJson(dataBean.toString(), Statuses.class);
                    final PopupShareCustomBoard shareCustomBoard = new PopupShareCustomBoard(activity);
                    shareCustomBoard.initPopView(activity.getWindow().getDecorView());
                    shareCustomBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
                        @Override
                        public void onShare(SHARE_MEDIA share_media) {
                            if (share_media == SHARE_MEDIA.INSTAGRAM) {
                                // The bottom layout is made visible just while the scroll view is
                                // saved as a bitmap, so the saved image includes it. It is hidden
                                // again straight after.
                                adv_bottom_layout.setVisibility(View.VISIBLE);
                                Utils.saveBitmap2(layout_parent);
                                Utils.showToast(activity, "图片已保存至/sdcard/ralretia");
                                adv_bottom_layout.setVisibility(View.GONE);
                            } else if (share_media == SHARE_MEDIA.QQ
                                    || share_media == SHARE_MEDIA.QZONE
                                    || share_media == SHARE_MEDIA.WEIXIN
                                    || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                // Shares the description as the title and toShare() as the text,
                                // together with the post's link and the first uploaded image URL.
                                shareCustomBoard.shareUtils.performShare(share_media, description.getContent(), toShare(),
                                        "http://www.sales-site.example/m/statuses.html?id=" + statuses.getId(), images.split(",")[0]);

                            } else if (share_media == SHARE_MEDIA.DOUBAN) {
                                String qr_url = "http://www.sales-site.example/m/statuses.html?id=" + statuses.getId();
                                try {
                                    // Encodes the post's link as a QR code with size 300 through
                                    // zxing. A WriterException is only printed, and in that case
                                    // the saved-image toast is not shown.
                                    Utils.createQRCode(qr_url, 300);
                                    Utils.showToast(activity, "二维码已保存至/sdcard/ralretia");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                            } else if (share_media == SHARE_MEDIA.TWITTER) {
                                //检测是否已关注并分享
                                shareCustomBoard.shareUtils.performFollow(share_media, description.getContent(), toShare(),
                                        "http://www.sales-site.example/m/statuses.html?id=" + statuses.getId(), images.split(",")[0]);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            // The form is cleared only when the board closes, so every share
                            // action above still reads the filled-in field values.
                            reset();
                        }
                    });
                } else {
                    reset();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dismissDialog();
                Utils.showToast(activity, error);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Joins every key as prefix/key followed by a comma, then drops the last comma. For example,
     * prefix "P" and keys "a" and "b" give "P/a,P/b,", which becomes "P/a,P/b". With no keys,
     * images is left unchanged.
     */
    private void getUploadString() {
        StringBuilder filepath = new StringBuilder();
        for (String mkey : keyList) {
            filepath.append(uploadToken.getUrl_prefix()).append("/").append(mkey).append(",");
        }
        if (!keyList.isEmpty()) {
            images = filepath.substring(0, filepath.length() - 1);
        }
    }

    /**
     * keyList holds the keys of the current batch. successkeyList and failkeyList collect the keys
     * reported back by the upload callbacks, and the batch is complete once their combined size
     * equals keyList's size.
     */
    private List<String> keyList = new ArrayList<String>();
    private List<String> successkeyList = new ArrayList<String>();
    private List<String> failkeyList = new ArrayList<String>();


    private void getUploadToken() {
        // This progress dialog stays up through the uploads and is dismissed on a token error, when
        // the batch ends with a failed upload, or by postStatus's callbacks.
        showDialog("后台上传图片中...");
        // The progress dialog opened above stays up while the token is fetched and the uploads
        // run. Only errors and the final upload outcome close it.
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                // Uploading starts only once the token has been parsed, because each put call
                // needs the token and the image string needs its URL prefix.
                uploadPhoto();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dismissDialog();
                Utils.showToast(activity, error);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Starts one upload per photo in photoList. Progress is only logged. The completion callbacks
     * share the three key lists to work out when the batch ends and whether to post.
     */
    private void uploadPhoto() {
        UploadOptions opt = new UploadOptions(null, null, false,
                new UpProgressHandler() {

                    @Override
                    public void progress(String key, double percent) {
                        AppLog.e("key: " + key + " percent" + percent);
                    }

                }, null);
        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        // All three lists are emptied so that keys left from an earlier batch do not count toward
        // this one's completion check.
        successkeyList.clear();
        failkeyList.clear();
        keyList.clear();

        for (String local : photoList) {
            // The upload key comes from Utils.getPhotoName for the local path. It is recorded in
            // keyList, so the expected callback count equals the number of photos.
            String mkey = Utils.getPhotoName(local);
            keyList.add(mkey);
            uploadManager.put(local, mkey, uploadToken.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            if (info.isOK()) {
                                successkeyList.add(key);
                                // Every callback adds its key to one of the two lists; the
                                // callback that makes their combined size equal keyList.size() is
                                // the last one and ends the batch, posted only if none failed.
                                if ((successkeyList.size() + failkeyList.size()) == keyList.size()) {
                                    if (failkeyList.isEmpty()) {
                                        postStatus();
                                    } else {
                                        dismissDialog();
                                        Utils.showToast(activity, R.string.warning_upload_photo_error);
                                    }
                                }
                                AppLog.e(key + " result: " + res.toString());
                            } else {
                                // Once any upload fails, the batch ends without posting. The
                                // dialog is closed and the error toast is shown only when the last
                                // callback arrives, whichever order they come in.
                                failkeyList.add(key);
                                if ((successkeyList.size() + failkeyList.size()) == keyList.size()) {
                                    dismissDialog();
                                    Utils.showToast(activity, R.string.warning_upload_photo_error);
                                }
                            }
                        }
                    }, opt
            );

        }
    }

    /**
     * Compresses the picked photos away from the main thread. A progress dialog is shown before
     * the work and closed afterwards, and the result goes to afterPhotoTook(ArrayList).
     */
    class CompressHandler extends AsyncTask<List<String>, Void, ArrayList<String>> {

        @SuppressWarnings("unchecked")
        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            // params[0] is the list of picked paths passed to execute() from onActivityResult.
            // Utils.compressPhoto returns the paths that are then shown in the container.
            return Utils.compressPhoto(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("图片处理中...", false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            dismissDialog(true);
            ReleaseDynamicMeSaleFragment.this.afterPhotoTook(result);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
}
