/*
 * Builds a company status from a title, content and photos. Selected photos are compressed off the
 * main thread and added to the photo container. On release, photos are uploaded to Qiniu storage
 * with a server-issued token, and only then is the status posted with the resulting image URLs.
 * The flow runs releseStatuses, then getUploadToken, then uploadPhoto, then postStatus from the
 * last upload callback. These steps share keyList, the success and fail lists, images, uploadToken
 * and the share flag. After a successful post the form is reset, or a share board opens and resets
 * it when dismissed.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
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

public class ReleaseDynamicReleaseDynamicFragment extends BaseFragment {
    /**放置照片的栏**/
    @ViewInject(R.id.company_info_photo_container)
    private ShowPhotoItemContainer company_info_photo_container;
    /**动态标题**/
    @ViewInject(R.id.dynamic_title)
    private EditText dynamic_title;
    /**动态内容**/
    @ViewInject(R.id.dynamic_content)
    private EditText dynamic_content;

    /**
     * Root layout drawn into a bitmap when the save-locally share option is picked.
     */
    @ViewInject(R.id.layout_parent)
    private LinearLayout layout_parent;

    /**
     * Hidden normally; it is made visible only while layout_parent is saved, so it appears only in
     * the saved image.
     */
    @ViewInject(R.id.adv_bottom_layout)
    private LinearLayout adv_bottom_layout;

    /**当前正在查看第几张**/
    private int mCurrentPosition;
    /**一共最多选择几张**/
    private int mSelectMaxCount;

    /**当前所有的照片**/
    private List<String> photoList;
    private List<String> listTestDatas;
    /**是否可以删除**/
    private boolean isDelete = true;

    /**
     * Filled by getUploadToken before any upload starts; getUploadString reads its URL prefix, so
     * it must be set whenever keyList is not empty.
     */
    private UploadToken uploadToken;

    /**
     * Comma-separated full photo URLs built by getUploadString; while it is empty, postStatus
     * sends no images parameter.
     */
    private String images = "";

    /**
     * Taken from the extras in updateNet and used to build the post path
     * /company/{company_id}/statuses.
     */
    private long company_id;

    private boolean share = false;

    @Override
    public void updateNet(Bundle extras) {
        super.updateNet(extras);
        // Bundle.getLong yields 0 when the key is absent, so the path then targets company 0.
        company_id = extras.getLong("company_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_release_dynamic_release_dynamic,container,false);
        // Binds the @ViewInject fields to views in this inflated layout; before this call they are
        // null.
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        company_info_photo_container.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int maxCount, View view, int currentPosition, boolean isModify) {
                // Kept in fields because afterPhotoTook runs later, after the picker and
                // compression return, and needs the clicked slot.
                mSelectMaxCount = maxCount;
                mCurrentPosition = currentPosition;
                //发起点击
                if(isModify){
                    //添加图片
                    Intent intent = new Intent(activity, SelectPhotoAlbumActivity.class);
                    intent.putExtra("maxCount",mSelectMaxCount);
                    // Request code 4 leads to the compression branch of onActivityResult.
                    startActivityForResult(intent, 4);
                }else{
                    //查看图片
                    Intent intent = new Intent();
                    intent.setClass(activity,ShowPhotoActivity.class);
                    intent.putStringArrayListExtra("photoUrls",company_info_photo_container.getPhotos());
                    intent.putExtra("position",currentPosition);
                    intent.putExtra("isDelete",isDelete);
                    // Request code 2 leads to reading back the photo list the viewer may have
                    // edited.
                    startActivityForResult(intent, 2);
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        company_info_photo_container.setShow(false);
        listTestDatas = new ArrayList<String>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                // The viewer's returned list replaces every photo, but only when deletion was
                // allowed; a missing bundle or list leaves the container unchanged.
                if(isDelete && data != null){
                    Bundle bundle = data.getExtras();
                    if(bundle !=null){
                        ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                        if(photoArry != null){
                            company_info_photo_container.resetPhotoItems(photoArry);
                        }
                    }
                }
                break;
            case 4:
                if(data != null){
                    Bundle bundle = data.getExtras();
                    if(bundle !=null){
                        ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                        // An empty selection skips compression, so no empty batch reaches the
                        // container.
                        if(photoArry != null && !photoArry.isEmpty()){
                            new CompressHandler().execute(photoArry);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void afterPhotoTook(String path){
        company_info_photo_container.setPhotoItem(mCurrentPosition,path);
    }

    /**
     * Called from CompressHandler.onPostExecute with the compressed paths, inserting them at the
     * slot recorded on the last click.
     */
    public void afterPhotoTook(ArrayList<String> photoList){
        company_info_photo_container.setPhotoItems(mCurrentPosition,photoList);
    }

    @Override
    public void releseStatuses() {
        share = false;
        // This snapshot is the list uploadPhoto iterates, so photos added after this call are not
        // part of the batch.
        photoList = company_info_photo_container.getPhotos();
        // With no photos the status is posted at once, without the keys and URLs of an earlier
        // batch. Otherwise the flow is token, then upload of every photo, then postStatus from the
        // last upload callback.
        if(photoList.isEmpty()){
            keyList.clear();
            images = "";
            postStatus();
        }else{
            getUploadToken();
        }
    }

    @Override
    public void releseStatuses(int type) {
        // Marks this release for sharing. The flag is read and cleared when the post succeeds, and
        // cleared when the title is found empty or by a plain release, so only this post opens the
        // share board.
        this.share = true;
        photoList = company_info_photo_container.getPhotos();
        if(photoList.isEmpty()){
            keyList.clear();
            images = "";
            postStatus();
        }else{
            getUploadToken();
        }
    }

    /**
     * Clears the text, the URL string, all three key lists and the photo container so the next
     * release starts from nothing.
     */
    private void reset(){
        dynamic_title.setText("");
        dynamic_content.setText("");
        images = "";
        keyList.clear();
        successkeyList.clear();
        failkeyList.clear();
        company_info_photo_container.reset();
    }

    /**
     * Sends the status only when a title is present and the current user has a company; the image
     * URLs come from keyList through getUploadString.
     */
    private void postStatus(){
        String title = dynamic_title.getText().toString();
        // An empty title stops here, possibly after this batch's photos were already uploaded; a
        // retry uploads them again, since uploadPhoto rebuilds keyList.
        if(TextUtils.isEmpty(title)){
            share = false;
            Utils.showToast(activity,"请先输入动态标题");
        }else{
            Company company = CEApp.getInstance().getCurrentUser().getCompany();
            if(company==null){
                Utils.showToast(activity, R.string.warning_join_company);
                // Returns before any dialog is shown, so there is nothing to dismiss.
                return;
            }
            StringBuffer buffer = new StringBuffer("/company/");
            buffer.append(company_id).append("/statuses");
            RequestParams params = new RequestParams();
            params.put("title",title);
            params.put("content",dynamic_content.getText().toString());
            // Rebuilds images from keyList only when keyList has keys; with no photos,
            // releseStatuses has already emptied images, so the parameter is omitted.
            getUploadString();
            if(!TextUtils.isEmpty(images)){
                params.put("images",images);
            }
            showDialog("发布动态中....");
            RequestManager.postParseClass(buffer.toString(), "statuses", params, new ResponseClassListener(){
                @Override
                public void onResult(JsonElement dataBean) {
                    super.onResult(dataBean);
                    dismissDialog();
                    // The share board is built from the status the server returns, so its id,
                    // title and content match what was stored.
                    if(share){
                        share = false;
                        Gson gson = new Gson();
                        final Statuses statuses = gson.fromJson(dataBean.toString(), Statuses.class);
                        PopupShareCustomBoard shareCustomBoard = new PopupShareCustomBoard(activity);
                        shareCustomBoard.initPopView(activity.getWindow().getDecorView());
                        shareCustomBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
                            @Override
                            public void onDismiss() {
                                // In the share path the form is cleared only when the board
                                // closes, not right after posting.
                                reset();
                            }

                            @Override
                            public void onShare(SHARE_MEDIA share_media) {
                                if (share_media == SHARE_MEDIA.INSTAGRAM) {//保存到本地
                                    // The visibility is switched around saveBitmap2 so the bottom
                                    // layout shows up only in the saved image.
                                    adv_bottom_layout.setVisibility(View.VISIBLE);
                                    Utils.saveBitmap2(layout_parent);
                                    Utils.showToast(activity, "图片已保存至/sdcard/ralretia");
                                    adv_bottom_layout.setVisibility(View.GONE);
                                } else if (share_media == SHARE_MEDIA.QQ
                                        || share_media == SHARE_MEDIA.QZONE
                                        || share_media == SHARE_MEDIA.WEIXIN
                                        || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    // images.split(",")[0] passes the first photo URL, or the
                                    // whole string when it holds no comma.
                                    shareCustomBoard.shareUtils.performShare
                                            (share_media,statuses.getTitle(),statuses.getContent(), "http://www.sample.example/m/statuses.html?id="+statuses.getId(),images.split(",")[0]);
                                } else if (share_media == SHARE_MEDIA.DOUBAN) {
                                    String content = "http://www.sample.example/m/statuses.html?id="+statuses.getId();
                                    try {
                                        // Encodes the same status page address used by the other
                                        // share options into a 300-pixel QR code.
                                        Utils.createQRCode(content,300);
                                        Utils.showToast(activity, "二维码已保存至/sdcard/ralretia");
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    }
                                } else if (share_media == SHARE_MEDIA.TWITTER) {
                                    shareCustomBoard.shareUtils.performFollow(share_media,statuses.getTitle(),statuses.getContent(), "http://www.sample.example/m/statuses.html?id="+statuses.getId(),images.split(",")[0]);
                                }
                            }
                        });
                    }else{
                        reset();
                    }
                    // Shown on every successful post, whether or not the share board opened.
                    Utils.showToast(activity, "发布动态成功");
                }
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    dismissDialog();
                    Utils.showToast(activity,msg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    super.onFailure(error);
                    dismissDialog();
                    Utils.showToast(activity,R.string.warning_server_error);
                }
            });
        }
    }

    /**
     * Compresses the first list passed to execute on a background thread, with a progress dialog
     * open from onPreExecute until onPostExecute hands the paths to afterPhotoTook.
     */
    class CompressHandler extends AsyncTask<List<String>,Void,ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            return Utils.compressPhoto(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("图片处理中...",false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            dismissDialog(true);
            afterPhotoTook(strings);
        }
    }


    /**
     * Storage keys of the current batch in photoList order; its size is the count the upload
     * callbacks wait for, while the next two lists collect keys as each upload reports.
     */
    private List<String> keyList = new ArrayList<>();
    private List<String> successkeyList = new ArrayList<>();
    private List<String> failkeyList = new ArrayList<>();

    /**
     * Joins prefix, slash and key for every key, then drops the trailing comma; prefix P with keys
     * a.jpg and b.jpg gives P/a.jpg,P/b.jpg. With no keys, images keeps its current value.
     */
    private void getUploadString(){
        StringBuilder builder = new StringBuilder();
        for (String key : keyList){
            builder.append(uploadToken.getUrl_prefix()).append("/").append(key).append(",");
        }
        if(!keyList.isEmpty()){
            images = builder.substring(0,builder.length() -1);
        }
    }

    /**
     * The dialog opened here stays up through the uploads; it is closed on a token error or by the
     * callback that ends the batch.
     */
    private void getUploadToken(){
        showDialog("上传图片中...");
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener(){
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                // The parsed token is used by every put call in uploadPhoto.
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                uploadPhoto();
            }
            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissDialog();
                Utils.showToast(activity, msg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    private void uploadPhoto(){
        // Only a progress handler is set, which logs each key's percentage.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                AppLog.e("key: " + key + " percent" + percent);
            }
        }, null);
        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        // Cleared before the loop so the counts compared in the callbacks cover only this batch.
        successkeyList.clear();
        failkeyList.clear();
        keyList.clear();
        String key;
        for (String photo : photoList){
            key = Utils.getPhotoName(photo);
            keyList.add(key);
            uploadManager.put(photo,key,uploadToken.getToken(),new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if(info.isOK()){
                        successkeyList.add(key);
                        // Each upload reports once. The callback that brings successes plus
                        // failures up to keyList.size() ends the batch and closes the dialog. The
                        // status is posted with the URLs built from keyList only when no upload
                        // of the batch failed.
                        if((successkeyList.size() + failkeyList.size()) == keyList.size()){
                            dismissDialog();
                            if(failkeyList.isEmpty()){
                                postStatus();
                            }else{
                                Utils.showToast(activity,R.string.warning_upload_photo_error);
                            }
                        }
                    }else{
                        // On failure the batch still has to finish counting; the callback that
                        // ends it closes the dialog and reports an error, and no status is posted.
                        failkeyList.add(key);
                        if((successkeyList.size() + failkeyList.size()) == keyList.size()){
                            dismissDialog();
                            Utils.showToast(activity,R.string.warning_upload_photo_error);
                        }
                    }
                }
            },uploadOptions);
        }
    }
}
