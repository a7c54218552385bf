package com.ralretia.cc.uis.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.ContactDialogAdapter;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Message;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.dialogs.RequestTransDialog;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailFragment;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;

import org.json.JSONObject;

/**
 * Chat screen with one contact: pages older messages in on pull-down, appends newer ones after
 * sends and push broadcasts, and sends text, image and order messages.
 */
@ContentView(R.layout.activity_contact_person_dialog)
public class ContactPersonDialogActivity extends BaseActivity implements DefineTitleNaviButton.NavigateListener {
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviButton titleNavi;
    @ViewInject(R.id.contact_msg_list)
    private PullToRefreshListView contact_msg_list;
    @ViewInject(R.id.msg_select_other_btn)
    private ImageView msg_select_other_btn;
    @ViewInject(R.id.msg_send_btn)
    private TextView msg_send_btn;
    @ViewInject(R.id.msg_content)
    private EditText msg_content;
    @ViewInject(R.id.msg_photo)
    private TextView msg_photo;
    @ViewInject(R.id.msg_keyboard_hide_layout)
    private LinearLayout msg_keyboard_hide_layout;
    private ListView listView;
    private ContactDialogAdapter contactDialogAdapter;
    /**
     * Kept oldest first; getRecentMsg prepends older pages and getSendNewMsg appends newer ones.
     */
    private List<Message> messageList = new ArrayList<>();
    private Animation mShowAction, mHiddenAction;
    /**
     * True while the extra panel is hidden; the toggle button and the back key both flip it.
     */
    private boolean isHide = true;
    private User user;
    private ArrayList<String> photourls = new ArrayList<>();
    private String sendImg;
    private UploadToken uploadToken;
    /**
     * Set from the status picked in the request-6685 result, just before an order message is sent.
     */
    private   long statuses_id = -1;
    public long frinds_id = -1;
    private long user_id;
    Bundle bundle;
    /**
     * Paging cursor for older messages: -1 means the next getRecentMsg loads the newest page and
     * replaces the list.
     */
    private long last_id = -1;
    /**
     * Page size shared by the older-page and newer-message requests.
     */
    private int pagesize = 10;

    @Override
    protected void initData() {
        super.initData();
        user = CEApp.getInstance().getCurrentUser();
        bundle = getIntent().getExtras();
        // getLong returns 0 when the extra is absent.
        frinds_id = bundle.getLong("frinds_id");
        titleNavi.setTitle(bundle.getString("name"));
        mShowAction = AnimationUtils.loadAnimation(this, R.anim.slide_into);
        mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        contactDialogAdapter = new ContactDialogAdapter(this);
        // listView is only assigned in initListener, so that must have run before this line.
        listView.setAdapter(contactDialogAdapter);
        if (user == null) {
            Utils.showToast(getApplicationContext(), R.string.warning_login);
            // The conversation is loaded after login returns, in the 6667 branch of
            // onActivityResult.
            startActivityForResult(CEConstant.ME_LOGIN_REQUEST, LoginActivity.class);
        } else {
            user_id = user.getId();
            getRecentMsg();
        }
    }


    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        // The list view inside the pull-to-refresh wrapper; initData relies on it being set here.
        listView = contact_msg_list.getRefreshableView();
        // Pulling from the top loads the next older page.
        contact_msg_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contact_msg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRecentMsg();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the list-view position to the messageList index, so row 0
                // is never treated as a message.
                Message message = messageList.get(position - 1);
                if (message.getType().equals("order")) {
                    // When the sender's id equals the message's user_id, no order is fetched; only
                    // the other side opens the order dialog.
                    if (message.getSender().getId() == message.getUser_id()) {
                        Utils.showToast(getApplicationContext(), "等待对方确认！");
                    } else {
                        getOrder(message.getOrder_id());
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = messageList.get(position - 1);
                // Copies the field that matches the message type; other types copy nothing.
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (message.getType().equals("text")) {
                    clip.setText(message.getContent());
                } else if (message.getType().equals("image")) {
                    clip.setText(message.getImage());
                } else if (message.getType().equals("order")) {
                    clip.setText(String.valueOf(message.getOrder_id()));
                }
                Utils.showToast(getApplicationContext(), "复制内容成功");
                return true;
            }
        });
        msg_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button background shows whether there is text to send.
                if (s.length() > 0) {
                    msg_send_btn.setBackgroundResource(R.drawable.bg_round_green_shape_padd_15);
                } else {
                    msg_send_btn.setBackgroundResource(R.drawable.bg_white_shape);
                }
            }
        });
    }

    @OnClick({R.id.msg_select_other_btn, R.id.msg_send_btn, R.id.msg_photo, R.id.msg_trans})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_select_other_btn:
                if (isHide) {
                    msg_keyboard_hide_layout.setVisibility(View.VISIBLE);
                    msg_keyboard_hide_layout.startAnimation(mShowAction);
                } else {
                    msg_keyboard_hide_layout.setVisibility(View.GONE);
                    msg_keyboard_hide_layout.startAnimation(mHiddenAction);
                }
                isHide = !isHide;
                break;
            case R.id.msg_send_btn:
                // Empty input sends nothing.
                if (!TextUtils.isEmpty(msg_content.getText().toString())) {
                    sendMsg("text");
                } else {
                    Utils.showToast(getApplicationContext(), "发送内容不能为空");
                }
                break;
            case R.id.msg_photo:
                Intent intent = new Intent(getApplicationContext(), SelectPhotoAlbumActivity.class);
                // Only one photo may be picked; uploadPhoto sends just the first path anyway.
                intent.putExtra("maxCount", 1);
                startActivityForResult(intent, 4);
                break;
            case R.id.msg_trans:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("name", user.getName());
                bundle.putLong("id", user.getId());
                // The picked status comes back in onActivityResult under request code 6685.
                startActivityForResult(CEConstant.REQUEST_TRANS, MyCompanyDynamicActivity.class, bundle);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the panel is open, back only closes it and is consumed, so the screen stays.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isHide) {
            msg_keyboard_hide_layout.setVisibility(View.GONE);
            msg_keyboard_hide_layout.startAnimation(mHiddenAction);
            isHide = true;
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void navigateLeft(View v) {
        // Same result as the back key in onKeyDown.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void navigateEdittext(View v) {

    }

    @Override
    public void navigateRight(View v) {
        // Details are not opened when the extras carry the CompanyDynamicDetailFragment flag.
        if (bundle == null || !bundle.getBoolean(CompanyDynamicDetailFragment.class.getName())) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // This flag and the friend id go to ContactDetailsActivity in the screen's own extras.
            bundle.putBoolean(ContactPersonDialogActivity.class.getName(), true);
            bundle.putLong("user_id", frinds_id);
            startActivity(ContactDetailsActivity.class, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK rather than the default cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Without new extras, the friend id falls back to the intent the screen was started with.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        long frind_id = bundle.getLong("frinds_id");
        // Same contact: fetch only messages newer than the last shown. An empty list fetches
        // nothing here.
        if (frind_id == frinds_id) {
            if (!messageList.isEmpty()) {
                Message message = messageList.get(messageList.size() - 1);
                getSendNewMsg(message.getId());
            }
        } else {
            frinds_id= frind_id;
            user = CEApp.getInstance().getCurrentUser();
            // Assumes a logged-in user; getCurrentUser returning null would throw here.
            user_id = user.getId();
            titleNavi.setTitle(bundle.getString("name"));
            mShowAction = AnimationUtils.loadAnimation(this, R.anim.slide_into);
            mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.slide_out);
            // Resetting the cursor makes getRecentMsg clear the old contact's messages before
            // showing the new ones.
            last_id = -1;
            getRecentMsg();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Photo pick: compress off the main thread, then fetch an upload token and upload.
                case 4:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
                            if (photoArry != null && !photoArry.isEmpty()) {
                                new CompressHandler().execute(photoArry);
                            }
                        }
                    }
                    break;
                case CEConstant.REQUEST_TRANS:
                    Bundle bd = data.getExtras();
                    Statuses statuses = (Statuses) bd.getSerializable("statuses");
                    statuses_id = statuses.getId();
                    // The order message carries only the chosen statuses_id.
                    sendMsg("order");
                    break;
                case CEConstant.ME_LOGIN_REQUEST:
                    // Login finished: reload user and conversation.
                    user = CEApp.getInstance().getCurrentUser();
                    user_id = user.getId();
                    getRecentMsg();
                    break;
                default:
                    break;
            }
        }
    }

    private void getOrder(long order_id) {
        RequestManager.getParseClass("/orders/" + order_id, "order", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                Order order = gson.fromJson(dataBean.toString(), Order.class);
                if (order != null) {
                    RequestTransDialog requestTransDialog = new RequestTransDialog(ContactPersonDialogActivity.this);
                    requestTransDialog.setStatuses(order.getStatuses());
                    // Type 1 shows purchase data; every other type shows sales data.
                    if (order.getType() == 1) {
                        Purchase purchase = order.getPurchase();
                        requestTransDialog.showDialog(order.getId(), purchase.getDescription(), order.getCreated_at(), order.getPurchase_company().getName(), order.getStatus());
                    } else {
                        Sales sales = order.getSales();
                        requestTransDialog.showDialog(order.getId(), sales.getDescription(), order.getCreated_at(), order.getSales_company().getName(), order.getStatus());
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    /**
     * Builds a message of the given type; only the field for that type is added. On success clears
     * the input and pulls in messages after the last one shown.
     */
    private void sendMsg(String type) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("friend_id", frinds_id);
        params.put("type", type);
        if ("text".equals(type)) {
            params.put("content", msg_content.getText().toString());
        } else if ("order".equals(type)) {
            params.put("statuses_id", statuses_id);
        } else if ("image".equals(type)) {
            params.put("image", sendImg);
        }
        AppLog.e("发送内容为： user_id=" + user_id + "  friend_id=" + frinds_id + "  type:" + type + "  content=" + msg_content.getText().toString());
        RequestManager.postParseClass("/messages/", "messages", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // Closes the progress dialog left open by the image upload flow.
                dismissDialog();
                msg_content.setText("");
                if (!messageList.isEmpty()) {
                    Message message = messageList.get(messageList.size() - 1);
                    getSendNewMsg(message.getId());
                } else {
                    getSendNewMsg(-1);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    /**
     * Pulls in new messages when the push broadcast arrives; registered only between onResume and
     * onPause.
     */
    class BPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!messageList.isEmpty()) {
                Message message = messageList.get(messageList.size() - 1);   //会话列表最后一条
                getSendNewMsg(message.getId());
            } else {
                // -1 omits last_id, so the request has no cursor.
                getSendNewMsg(-1);
            }
        }
    }

    /**
     * Fetches messages after last_id in ascending order and appends them; the parameter shadows
     * the field, so the paging cursor is untouched.
     */
    private void getSendNewMsg(long last_id) {
        StringBuilder urlBuilder = new StringBuilder("/messages/users/");
        urlBuilder.append(user_id).append("/conversations/").append(frinds_id);
        urlBuilder.append("?pagesize=").append(pagesize);
        if (last_id != -1) {
            urlBuilder.append("&last_id=").append(last_id);
        }
        urlBuilder.append("&order_type=asc");
        AppLog.e(urlBuilder.toString());
        RequestManager.getParseClass(urlBuilder.toString(), "conversations", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                List<Message> temp = gson.fromJson(dataBean.toString(), new TypeToken<List<Message>>() {
                }.getType());
                if (temp != null && !temp.isEmpty()) {
                    // An empty or null result leaves the list and adapter unchanged.
                    messageList.addAll(temp);
                    contactDialogAdapter.setData(messageList);
                    listView.setSelection(130);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    /**
     * Loads one page of older messages, newest first from the server, and prepends it.
     */
    private void getRecentMsg() {
        StringBuilder urlBuilder = new StringBuilder("/messages/users/");
        urlBuilder.append(user_id).append("/conversations/").append(frinds_id);
        urlBuilder.append("?pagesize=").append(pagesize);
        urlBuilder.append("&reverse=true");
        if (last_id != -1) {
            urlBuilder.append("&last_id=").append(last_id);
        }
        AppLog.e(urlBuilder.toString());
        RequestManager.getParseClass(urlBuilder.toString(), "conversations", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                List<Message> temp = gson.fromJson(dataBean.toString(), new TypeToken<List<Message>>() {
                }.getType());
                // First page: drop whatever was shown before.
                if (last_id == -1) {
                    messageList.clear();
                }
                if (temp != null) {
                    // An empty first page still refreshes the adapter so the old contact's
                    // messages disappear.
                    if (temp.isEmpty()) {
                        if (last_id == -1) {
                            contactDialogAdapter.setData(messageList);
                        }
                        Utils.showToast(getApplicationContext(), R.string.list_empty);
                    } else {
                        // The older page goes in front so messageList stays oldest first.
                        messageList.addAll(0, temp);
                        contactDialogAdapter.setData(messageList);
                        if (last_id == -1) {
                            listView.setSelection(130);
                        }
                        // The oldest id shown becomes the cursor for the next pull.
                        last_id = messageList.get(0).getId();
                    }
                }
                // Stops the pull spinner on every result, including an empty or null one.
                contact_msg_list.onRefreshComplete();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                contact_msg_list.onRefreshComplete();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                contact_msg_list.onRefreshComplete();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    private BPushReceiver bPushReceiver;

    @Override
    protected void onPause() {
        super.onPause();
        if (bPushReceiver != null) {
            // Paired with the register in onResume, so the receiver is active only while the
            // screen is in the foreground.
            unregisterReceiver(bPushReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bPushReceiver == null) {
            // The same instance is reused so onPause unregisters what onResume registered.
            bPushReceiver = new BPushReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CEConstant.BPUSH_NEW_MESG);
        registerReceiver(bPushReceiver, filter);
    }

    /**
     * Compresses the picked photos in the background, then starts the upload with the compressed
     * paths.
     */
    class CompressHandler extends AsyncTask<List<String>, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            return Utils.compressPhoto(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("图片处理中...", false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            dismissDialog(true);
            // Replaces any previous batch so only this pick is uploaded.
            photourls.clear();
            photourls.addAll(strings);
            getUploadToken();
        }
    }

    private void getUploadToken() {
        // This dialog stays open through upload and send; every success and failure path dismisses
        // it.
        showDialog("发送图片中...");
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                // The upload needs the token, so it starts only after it arrives.
                uploadPhoto();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
            }
        });
    }


    private void uploadPhoto() {
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        AppLog.e("key: " + key + " percent" + percent);
                    }
                }, null);
        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        if (!photourls.isEmpty()) {
            // Only the first photo is uploaded, using Utils.getPhotoName as the storage key.
            uploadManager.put(photourls.get(0), Utils.getPhotoName(photourls.get(0)), uploadToken.getToken(),
                    new UpCompletionHandler() {
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            //info 文件上传成功或失败是的状态信息；
                            //res 上传成功后返回的数据信息；
                            if (info.isOK()) {
                                AppLog.e(key + " result: " + res.toString());
                                // Public URL is prefix, slash, key: prefix "p" with key "a.jpg"
                                // gives "p/a.jpg".
                                sendImg = uploadToken.getUrl_prefix() + "/" + key;
                                sendMsg("image");
                            } else {
                                AppLog.e("  " + key);
                                dismissDialog();
                                Utils.showToast(getApplicationContext(), "发送图片失败");
                            }
                        }
                    }, uploadOptions
            );
        } else {
            // Nothing to upload, so just close the dialog.
            dismissDialog();
        }
    }

}
