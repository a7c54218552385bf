/*
 * Edits the signed-in user's profile: it fetches the profile from /users/{id}, fills the form, and
 * sends the form back with a PUT when the save button is tapped. A department picker and a
 * one-photo album picker both answer through onActivityResult. A picked photo starts a chain of
 * three steps: fetch an upload token from /files/token, upload the file with the Qiniu
 * UploadManager, then set avatar to the stored URL. The fields user, avatar, photourls and
 * uploadToken carry state between these asynchronous steps, and a save sends whatever avatar holds
 * at that moment.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;

import org.json.JSONObject;

public class MyEditPersonFragment extends BaseFragment {

    @ViewInject(R.id.persion_icon)
    private ImageView persion_icon;

    @ViewInject(R.id.person_sex)
    private ToggleButton person_sex;

    @ViewInject(R.id.officeDepartment)
    private DefineTextView officeDepartment;

    @ViewInject(R.id.moreContact)
    private DefineTextEditView moreContact;

    @ViewInject(R.id.userName)
    private DefineTextEditView userName;

    @ViewInject(R.id.contactPhone)
    private EditText contactPhone;

    @ViewInject(R.id.togBtn)
    private ToggleButton togBtn;

    private boolean isDelete = true;

    /**
     * Starts as the app's cached current user and is used at first only for its id; getUserInfo
     * then replaces it with the server copy, and updateUserInfo reads its id again to build the
     * PUT URL.
     */
    private User user;

    /**
     * Paths from the album picker; uploadPhoto reads only the first entry.
     */
    private ArrayList<String> photourls;
    /**
     * Filled by getUploadToken just before uploadPhoto runs, which reads its token and url_prefix.
     */
    private UploadToken uploadToken;

    /**
     * The avatar URL sent on save: empty at first, the server value once the profile loads, and
     * replaced only after a successful upload, so a failed upload leaves the previous URL in
     * place.
     */
    private String avatar = "";

    @Override
    protected void initData() {
        super.initData();
        // The cached user has to be read first, because getUserInfo builds its URL from the user's
        // id.
        user=CEApp.getInstance().getCurrentUser();
        getUserInfo();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // This listener and the @OnClick handler both open the same picker with
        // OFFICE_DEPARTMENT_REQUEST, so either way the answer is handled by the same case in
        // onActivityResult.
        officeDepartment.setOnClickListener(new DefineTextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(CEConstant.OFFICE_DEPARTMENT_REQUEST, JobVategoryActivity.class);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_edit_person, container, false);
        // Binds the @ViewInject fields and the @OnClick method to the inflated layout; until this
        // runs those fields are null.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick({R.id.myEditSaveBtn,R.id.persion_icon,R.id.officeDepartment})
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.myEditSaveBtn:
                // Saves the form as it stands; it does not wait for an avatar upload that is still
                // running.
                updateUserInfo();
                break;
            case R.id.persion_icon:
                bundle.putInt("maxCount",1);
                startActivityForResult(CEConstant.PHOTOT_REQUEST,SelectPhotoAlbumActivity.class,bundle);
                break;
            case R.id.officeDepartment:
                startActivityForResult(CEConstant.OFFICE_DEPARTMENT_REQUEST, JobVategoryActivity.class);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns early, leaving the form and avatar unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The department picker's answer arrives in the "officeDepartment" extra.
            case CEConstant.OFFICE_DEPARTMENT_REQUEST:
                if (data != null) {
                    officeDepartment.setContent(data.getStringExtra("officeDepartment"));
                }
                break;
            // The album picker is opened with maxCount 1, so only the first path is used. The
            // preview switches to the local file at once, but avatar changes only when the upload
            // completes.
            case CEConstant.PHOTOT_REQUEST:
                photourls = data.getStringArrayListExtra("photourls");
                Glide.with(activity).load(photourls.get(0)).into(persion_icon);
                // Starts the token-then-upload chain; the upload cannot begin until the token
                // request answers.
                getUploadToken();
                break;

            default:
                break;
        }
    }

    private void getUserInfo() {
        // For a user id of 42 the path becomes "/users/42".
        StringBuffer url = new StringBuffer("/users/");
        url.append(user.getId());
        RequestManager.getParseClass(url.toString(), "users", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);

                Gson gson = new Gson();
                // The server copy replaces the cached user, so later saves use its id.
                user = gson.fromJson(dataBean.toString(), User.class);
                userName.setContext(user.getName());
                officeDepartment.setContent(user.getDepartment());
                // A sex value of "0" checks the toggle and any other value, null included, leaves
                // it unchecked; updateUserInfo maps back the same way, so "1" loads unchecked and
                // saves as "1".
                person_sex.setChecked("0".equals(user.getSex()));
                moreContact.setContext(user.getContact());
                contactPhone.setText(user.getPhonenumber());
                togBtn.setChecked(user.isShare_contact());
                // Kept even when empty, so a save without a new upload resends the server's own
                // value.
                avatar = user.getAvatar();
                // The picture is loaded only for a non-empty URL; otherwise the layout's own image
                // stays.
                if(!TextUtils.isEmpty(user.getAvatar())){
                    AppLog.e(user.getAvatar());
                    Glide.with(activity).load(user.getAvatar()).placeholder(R.mipmap.empty_people_img).into(persion_icon);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // No dialog is open during this load, so the error only needs a toast.
                Utils.showToast(activity, errorMsg);
            }
        });
    }

    private void getUploadToken() {
        // The dialog stays open across both network steps and is closed by whichever path ends the
        // chain: token error, token failure, upload completion, or an empty photo list.
        showDialog("上传用户头像中...");
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                // Runs only after the token is parsed, because the upload call reads it.
                uploadPhoto();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
            }
        });
    }

    /**
     * 使用七牛上传文件
     */
    private void uploadPhoto() {
        // 设置上传进度监听
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {

                        AppLog.e("key: " + key + " percent" + percent);
                    }
                }, null);

        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        // With no photo path there is nothing to upload, so the dialog closes and avatar keeps its
        // old value.
        if (!photourls.isEmpty()) {
            // The storage key comes from Utils.createNewPhotoName applied to the local path, and
            // the completion handler receives that key back.
            uploadManager.put(photourls.get(0), Utils.createNewPhotoName(photourls.get(0)),
                    uploadToken.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                AppLog.e(key + " result: " + response.toString());
                                // The stored URL is the token's url_prefix, a slash, then the key:
                                // prefix P and key K give "P/K".
                                avatar = uploadToken.getUrl_prefix() + "/" + key;
                                Utils.showToast(activity,"上传头像成功");
                            } else {
                                // On failure avatar stays unchanged although the preview already
                                // shows the local photo, so a save keeps the old URL.
                                AppLog.e("上传图片失败" + "  " + key);
                            }
                            dismissDialog();
                        }
                    }, uploadOptions);
        } else {
            dismissDialog();
        }
    }


    private void updateUserInfo(){
        StringBuffer url = new StringBuffer("/users/");
        url.append(user.getId());
        RequestParams params = new RequestParams();
        params.put("name",userName.getContent());
        // Checked saves "0" and unchecked "1", the same mapping used when loading.
        params.put("sex",person_sex.isChecked()?"0":"1");
        params.put("avatar",avatar);
        params.put("department",officeDepartment.getContent());
        params.put("contact",moreContact.getContent());
        params.put("share_contact",togBtn.isChecked());
        // Each of the three callbacks below closes this dialog.
        showDialog("保存用户信息中...");
        RequestManager.putParseClass(url.toString(), "users", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity,"保存用户信息成功");
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                // A transport failure closes the dialog with no toast, unlike onError.
                dismissDialog();
            }
        });
    }

}
