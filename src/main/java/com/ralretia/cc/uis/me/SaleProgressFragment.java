/*
 * Shows one order's details and lets the user edit its progress, quantity, target date, progress
 * remark, both evaluations and photos. Each edit is a POST through RequestManager. On success the
 * new value is written back into the in-memory Order, and later edits compare against it so that
 * unchanged values are not sent again. Photos take a chain of calls: onActivityResult,
 * afterPhotoTook, getUploadToken, uploadPhoto with the Qiniu UploadManager, then uploadOrderImg,
 * which uses getUploadString; the four photo and key lists carry state between these steps. Orders
 * with status 0, 3 or 4 are shown read-only, with no edit listeners attached.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.OrderRemarks;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.dialogs.DateTimeDialog;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineImageText;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.ralretia.cc.views.widgets.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import org.json.JSONObject;

public class SaleProgressFragment extends BaseFragment {
    @ViewInject(R.id.progress_value)
    private ProgressBar progress_value;
    @ViewInject(R.id.progress_setting)
    private DefineTextEditView progress_setting;
    @ViewInject(R.id.order_progress_description)
    private DefineTextEditView order_progress_description;
    @ViewInject(R.id.order_description_list)
    private ListViewForScrollView order_description_list;//描述列表
    @ViewInject(R.id.order_num)
    private DefineTextEditView order_num;
    @ViewInject(R.id.end_date)
    private DefineTextView end_date;
    @ViewInject(R.id.purchase_company)
    private DefineTextView purchase_company;
    @ViewInject(R.id.first_party_evaluate)
    private DefineTextEditView first_party_evaluate;
    @ViewInject(R.id.second_party_evaluate)
    private DefineTextEditView second_party_evaluate;
    @ViewInject(R.id.first_part)
    private DefineImageText first_part;
    @ViewInject(R.id.second_part)
    private DefineImageText second_part;
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;
    /**
     * Inner EditText of progress_setting, taken in initView; the progress listeners in
     * initListener are attached to it.
     */
    private EditText progressEditText;
    private OrderListAdapter orderListAdapter;
    private List<String> listTestDatas;
    /**
     * Created on the first click of end_date and reused on later clicks, so the date callback is
     * registered only once.
     */
    private DateTimeDialog dialog;
    /**
     * Read from the argument bundle in updateNet; only the value 2 loads an order here.
     */
    private int source_type;
    private Order order;
    private Sales sales;
    /**
     * Last count and slot reported by photo_container; mCurrentPosition is the position where
     * afterPhotoTook places the returned photos.
     */
    private int mSelectMaxCount;
    private int mCurrentPosition;
    /**
     * Comma-joined list of uploaded image URLs built by getUploadString and posted by
     * uploadOrderImg. It keeps its previous value when keyList is empty.
     */
    private String images = "";
    /**
     * Set from the /files/token response. It supplies the upload token passed to UploadManager.put
     * and the URL prefix used by getUploadString.
     */
    private UploadToken uploadToken;
    /**
     * Sent to ShowPhotoActivity, and checked in onActivityResult before a viewer result is applied
     * to the container.
     */
    private boolean isDelete = false;
    /**
     * Local paths of the most recently picked batch. uploadPhoto uploads exactly these files.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * One upload key per file in photoList, in loop order. The two lists below record the
     * completion result of each key, and a batch is finished when their sizes add up to this
     * list's size.
     */
    private List<String> keyList = new ArrayList<>();
    private List<String> successkeyList = new ArrayList<>();
    private List<String> failkeyList = new ArrayList<>();

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        source_type = bundle.getInt("source_type");
        if (source_type == 2) {
            order = (Order) bundle.getSerializable("order");
            // Calls getSales on the order just read, so the bundle must hold a non-null Order
            // whenever source_type is 2.
            sales = order.getSales();
        } else if (source_type == 1) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container. ViewUtils.inject must run after this,
        // because it resolves the @ViewInject ids against this view.
        view = inflater.inflate(R.layout.fragment_sale_progress, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        // Limits the progress and quantity fields to a digit keyboard, so the Integer.parseInt
        // calls in the progress watcher normally receive digits only. setMaxEms(3) sets the
        // field's width in ems, enough for "100".
        progressEditText = progress_setting.getEditText();
        progressEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        progressEditText.setMaxEms(3);
        order_num.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void initData() {
        super.initData();
        orderListAdapter = new OrderListAdapter();
        order_description_list.setAdapter(orderListAdapter);
        // Labels the counterparty. With status type 2 the logged-in user is compared with the
        // purchase user: a match shows the sales company, otherwise the purchase company. With any
        // other type the user is compared with the sales user: a match shows the purchase company,
        // otherwise the sales company. A missing company shows an empty string.
        Statuses statuses = order.getStatuses();
        long loginId = CEApp.getInstance().getCurrentUser().getId();
        if (statuses.getType() == 2) {
            if (order.getPurchase_user_id() == loginId) {
                AppLog.e("sale: 111");
                purchase_company.setFlag("\u9500\u552e\u5546");
                purchase_company.setContent(order.getSales_company() != null ? order.getSales_company().getName() : "");
            } else {
                AppLog.e("sale: 222");
                purchase_company.setFlag("\u91c7\u8d2d\u5546");
                purchase_company.setContent(order.getPurchase_company() != null ? order.getPurchase_company().getName() : "");
            }
        } else {
            if (order.getSales_user_id() == loginId) {
                AppLog.e("sale: 333");
                purchase_company.setFlag("\u91c7\u8d2d\u5546");
                purchase_company.setContent(order.getPurchase_company() != null ? order.getPurchase_company().getName() : "");
            } else {
                AppLog.e("sale: 444");
                purchase_company.setFlag("\u9500\u552e\u5546");
                purchase_company.setContent(order.getSales_company() != null ? order.getSales_company().getName() : "");
            }
        }
        // Fills the quantity from order.getQty(). The order_num focus listener later compares the
        // field with this same value.
        order_num.setContext(order.getQty());
        // Starts the remark field empty because it only takes a new remark. setRemark clears it
        // again after each successful post.
        order_progress_description.setContext("");
        // The stored target date is turned into display form by Utils.DateTZ2Normal, and only when
        // it is non-empty; otherwise end_date keeps its layout content.
        if (!TextUtils.isEmpty(order.getTarget_date())) {
            end_date.setContent(Utils.DateTZ2Normal(order.getTarget_date()));
        }

        first_party_evaluate.setContext(order.getPurchase_evalution());
        second_party_evaluate.setContext(order.getSales_evalution());
        // The party widgets are filled only when the order carries that user.
        if (order.getPurchase_user() != null)
            first_part.setContent(order.getPurchase_user());
        if (order.getSales_user() != null)
            second_part.setContent(order.getSales_user());

        // Loads the order's image list into the container and its remarks into the adapter, which
        // supplies the description list's rows.
        photo_container.setPathStrings(order.getImages());
        orderListAdapter.setData(order.getRemarks());
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Status 0 or 4 disables every editable field, puts fixed text in the progress field and
        // switches the bar to a gray drawable. Status 3 does the same without the drawable change,
        // showing "100". No listeners are attached in either branch, so the company label and end
        // date stay inert.
        if (order.getStatus() == 0 || order.getStatus() == 4) {//交易取消状态
            order_num.setEnabled(false);
            second_party_evaluate.setEnabled(false);
            first_party_evaluate.setEnabled(false);
            order_progress_description.setEnabled(false);
            progress_setting.setContext("\u4ea4\u6613\u5df2\u53d6\u6d88");
            progress_setting.setEnabled(false);
            photo_container.setShow(true);
            progress_value.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_horizontal_light_gray));
        } else if (order.getStatus() == 3) {//订单完成状态
            order_num.setEnabled(false);
            second_party_evaluate.setEnabled(false);
            first_party_evaluate.setEnabled(false);
            order_progress_description.setEnabled(false);
            progress_setting.setContext("100");
            progress_setting.setEnabled(false);

            photo_container.setShow(true);
        } else {
            // Only this branch passes false to setShow; both read-only branches and finishOrder's
            // success pass true.
            photo_container.setShow(false);
            // Picks the counterparty company by the same rule as initData, re-read at click time,
            // and opens CompanyInfoActivity with it under "company".
            purchase_company.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    long loginId = CEApp.getInstance().getCurrentUser().getId();
                    Statuses statuses = order.getStatuses();
                    if (statuses.getType() == 2) {
                        if (order.getPurchase_user_id() == loginId) {
                            AppLog.e("sale: 111");
                            bundle.putSerializable("company", order.getSales_company());
                        } else {
                            AppLog.e("sale: 222");
                            bundle.putSerializable("company", order.getPurchase_company());
                        }
                    } else {
                        if (order.getSales_user_id() == loginId) {
                            AppLog.e("sale: 333");
                            bundle.putSerializable("company", order.getPurchase_company());
                        } else {
                            AppLog.e("sale: 444");
                            bundle.putSerializable("company", order.getSales_company());
                        }
                    }
                    startActivity(CompanyInfoActivity.class, bundle);
                }
            });

            end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) {
                        dialog = new DateTimeDialog(activity);
                        dialog.setSelectDateTimeInterface(new DateTimeDialog.SelectDateTimeInterface() {
                            @Override
                            public void selectDateTime(String dateTime) {
                                end_date.setContent(dateTime);
                                // The pick is compared with the order's target date, which
                                // setTargetDate updates only on success. An unchanged pick sends
                                // nothing, and a failed one can be retried by choosing the same date
                                // again.
                                if (!end_date.getContent().equals(order.getTarget_date())) {
                                    setTargetDate();
                                }
                            }
                        });
                    }
                    // The title is set and init("") is called on every click, so the dialog is
                    // re-initialised each time it opens, including when it is reused.
                    dialog.setTitle("\u9009\u62e9\u9884\u8ba1\u4ea4\u8d27\u65f6\u95f4");
                    dialog.init("");
                }
            });

            photo_container.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {

                @Override
                public void onItemClick(int count, View view, int position, boolean isAdd) {
                    // The count and position are kept in fields because the chosen photos come
                    // back later, in onActivityResult.
                    mSelectMaxCount = count;
                    mCurrentPosition = position;
                    // The add slot opens the album picker with the remaining count as "maxCount",
                    // using request code 4. Any other slot opens the viewer on the current photos
                    // at that position, using request code 2.
                    if (isAdd) {
                        Intent intent = new Intent(activity, SelectPhotoAlbumActivity.class);
                        intent.putExtra("maxCount", mSelectMaxCount);
                        startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, ShowPhotoActivity.class);
                        intent.putStringArrayListExtra("photoUrls", photo_container.getPhotos());
                        intent.putExtra("position", position);
                        intent.putExtra("isDelete", isDelete);
                        startActivityForResult(intent, 2);
                    }
                }
            });

            progressEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        progress_value.setProgress(0);
                    } else {
                        if (Integer.parseInt(s.toString()) > 100) {
                            s.replace(2, s.length(), "");
                            Utils.showToast(activity, "\u6700\u5927\u503c\u4e3a100");
                        } else {
                            progress_value.setProgress(Integer.parseInt(s.toString()));
                        }
                    }
                }
            });
            // The text is set after the watcher is added, so the watcher also moves the bar to the
            // order's saved progress during setup.
            progressEditText.setText(String.valueOf(order.getProgress()));
            progressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus an empty field becomes "0". The text is compared with the
                    // saved progress as strings, so "05" differs from 5 and is sent. "100" asks
                    // for confirmation before anything is sent; any other changed value is sent at
                    // once.
                    if (!hasFocus) {
                        if (TextUtils.isEmpty(progressEditText.getText())) {
                            progressEditText.setText("0");
                        }
                        String progress = progressEditText.getText().toString();
                        if (!String.valueOf(order.getProgress()).equals(progress)) {
                            if ("100".equals(progress)) {
                                new AlertDialog.Builder(activity)
                                        .setTitle("\u5b8c\u6210\u8ba2\u5355")
                                        .setMessage("\u786e\u5b9a\u8981\u5b8c\u6210\u8ba2\u5355\u5417\uff1f")
                                        .setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // setProgress and finishOrder are sent one after the
                                                // other without waiting for setProgress's reply;
                                                // each request has its own callbacks.
                                                setProgress(progress, 1);
                                                finishOrder(order.getId());
                                            }
                                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling puts back the saved progress, and the watcher
                                        // then moves the bar back as well.
                                        progressEditText.setText(String.valueOf(order.getProgress()));
                                    }
                                }).create().show();

                            } else {
                                setProgress(progress, 1);
                            }
                        }
                    }
                }
            });

            order_progress_description.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A non-empty remark is posted on every focus loss, with no comparison. A
                    // successful post clears the field, so the same text is not sent twice; a
                    // failed post keeps it, so the next focus loss sends it again.
                    if (!hasFocus && !TextUtils.isEmpty(order_progress_description.getContent())) {
                        setRemark();
                    }
                }
            });

            first_party_evaluate.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Sent only when the text is non-empty and differs from the saved purchase
                    // evaluation. Type 1 selects the purchase side in setEvalution.
                    if (!hasFocus && !TextUtils.isEmpty(first_party_evaluate.getContent())) {
                        if (!first_party_evaluate.getContent().equals(order.getPurchase_evalution()))
                            setEvalution(1);
                    }
                }
            });

            second_party_evaluate.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same rule for the sales side, compared with the saved sales evaluation and
                    // sent as type 2.
                    if (!hasFocus && !TextUtils.isEmpty(second_party_evaluate.getContent())) {
                        if (!second_party_evaluate.getContent().equals(order.getSales_evalution()))
                            setEvalution(2);
                    }
                }
            });

            order_num.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && !TextUtils.isEmpty(order_num.getContent())) {
                        // The entered quantity is compared with order.getQty(), which initData
                        // used to fill the field. setOrderQty updates it on success.
                        if (!order_num.getContent().equals(order.getQty()))
                            setOrderQty();
                    }
                }
            });
        }
    }

    /**
     * 图片返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when the code is RESULT_OK. Both cases read the list under
        // "photourls" and do nothing when the extras or the list are missing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: // 观察大图
                    // A viewer result replaces the container's photos only while isDelete is true.
                    if (isDelete && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            ArrayList<String> photoArry = bundle
                                    .getStringArrayList("photourls");
                            if (photoArry != null) {
                                photo_container.resetPhotoItems(photoArry);
                            }
                        }
                    }
                    break;
                case 4:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            ArrayList<String> photoArry = bundle
                                    .getStringArrayList("photourls");
                            if (photoArry != null) {
                                // photoList is replaced rather than appended to, so the next
                                // upload sends only this batch, and the images parameter posted
                                // afterwards carries only this batch's URLs.
                                photoList.clear();
                                photoList.addAll(photoArry);
                                afterPhotoTook(photoArry);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void afterPhotoTook(String path) {
        // Fills a single slot and starts an upload. The upload goes through photoList as it
        // stands, which this overload leaves unchanged.
        photo_container.setPhotoItem(mCurrentPosition, path);
        getUploadToken();
    }

    public void afterPhotoTook(ArrayList<String> photoList) {
        // Inserts the returned paths at the slot remembered from the click, then requests a token
        // so that photoList can be uploaded.
        photo_container.setPhotoItems(mCurrentPosition, photoList);
        getUploadToken();
    }

    /**
     * 获取订单详情
     */
    private void getOrder() {
        // Fetches the order again, but only its remarks are used. The reply is parsed into a local
        // Order, so the fragment's order field and every other widget stay as they were.
        RequestManager.getParseClass("/orders/" + order.getId(), "orders", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Order order = new Gson().fromJson(dataBean.toString(), Order.class);
                orderListAdapter.setData(order.getRemarks());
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

    /**
     * 设置描述
     */
    private void setRemark() {
        // Posts the field's text to /orders/{id}/remark behind a loading dialog. On success the
        // field is cleared and getOrder reloads the list so the new remark appears; on error or
        // failure the text stays in the field.
        RequestParams params = new RequestParams();
        params.put("remark", order_progress_description.getContent());
        StringBuilder builder = new StringBuilder("/orders/");
        builder.append(order.getId()).append("/remark");
        showDialog("\u8bbe\u7f6e\u8fdb\u5ea6\u63cf\u8ff0\u4e2d...");
        RequestManager.postParseClass(builder.toString(), "remark", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                order_progress_description.clear();
                getOrder();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById. orderDescIcon is looked up
     * again in every getView call, not stored at creation.
     */
    class ViewHolder {
        TextView persion_name;
        ImageView orderDescIcon;
        TextView status_time;
        TextView description;
    }

    class OrderListAdapter extends CEBaseAdapter {

        @Override
        public List<?> getData() {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the row is not attached here; the ListView adds
                // it itself.
                convertView = LayoutInflater.from(SaleProgressFragment.this.getContext()).inflate(
                        R.layout.adapter_my_order_desc_layout, null);
                viewHolder.persion_name = (TextView) convertView
                        .findViewById(R.id.persion_name);
                viewHolder.status_time = (TextView) convertView
                        .findViewById(R.id.status_time);
                viewHolder.description = (TextView) convertView
                        .findViewById(R.id.description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderRemarks orderRemarks = (OrderRemarks) listDatas.get(position);
            User creator = orderRemarks.getCreator();
            viewHolder.persion_name.setText(orderRemarks.getCreator().getName());
            viewHolder.description.setText(orderRemarks.getRemark());
            viewHolder.status_time.setText(Utils.DateTZ2Normal(orderRemarks.getCreated_at()));
            viewHolder.orderDescIcon = (ImageView) convertView.findViewById(R.id.orderDescIcon);
            // An empty avatar shows the local placeholder image. Otherwise Glide loads the URL and
            // shows the same placeholder until the load completes.
            if (TextUtils.isEmpty(creator.getAvatar())) {
                viewHolder.orderDescIcon.setImageResource(R.mipmap.empty_people_img);
            } else {
                Glide.with(SaleProgressFragment.this.getContext()).load(creator.getAvatar())
                        .placeholder(R.mipmap.empty_people_img)
                        .into(viewHolder.orderDescIcon);
            }
            return convertView;
        }
    }

    /**
     * 完成订单
     */
    private void finishOrder(long id) {
        // Posts /orders/{id}/done with an empty remark and no loading dialog. On success the
        // widgets are put into the same disabled state initListener uses for status 3; the
        // listeners already attached stay in place, but their fields are disabled.
        StringBuilder builder = new StringBuilder();
        builder.append("/orders/").append(id).append("/done");
        RequestParams params = new RequestParams();
        params.put("remark", "");
        RequestManager.postParseClass(builder.toString(), "done", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                order_num.setEnabled(false);
                second_party_evaluate.setEnabled(false);
                first_party_evaluate.setEnabled(false);
                order_progress_description.setEnabled(false);
                progress_setting.setContext("100");
                progress_setting.setEnabled(false);

                photo_container.setShow(true);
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

    /**
     * 设置进度
     */
    private void setProgress(final String progress, final int type) {
        // Posts the progress text with an empty remark. type only picks the loading message, and
        // the shown caller passes 1. On success the parsed value is saved to order, so the next
        // focus loss compares against it; on error or failure order keeps its old value, and the
        // field keeps the new one.
        RequestParams params = new RequestParams();
        params.put("progress", progress);
        params.put("remark", "");
        StringBuilder builder = new StringBuilder("/orders/");
        builder.append(order.getId()).append("/progress");
        showDialog(type == 1 ? "\u8bbe\u7f6e\u8ba2\u5355\u8fdb\u5ea6\u4e2d..." : "\u8bbe\u7f6e\u8ba2\u5355\u8fdb\u5ea6\u63cf\u8ff0\u4e2d...");
        RequestManager.postParseClass(builder.toString(), "progress", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                order.setProgress(Integer.parseInt(progress));
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 设置订单预计完成日期
     */
    private void setTargetDate() {
        // The displayed date is converted back with Utils.DateNormal2TZ before sending. On success
        // the display form, not the converted form, is stored in order, and the date callback
        // compares against that.
        long id = order.getId();
        RequestParams params = new RequestParams();
        params.put("target_date", Utils.DateNormal2TZ(end_date.getContent()));
        showDialog("\u8bbe\u7f6e\u8ba2\u5355\u9884\u8ba1\u5b8c\u6210\u65e5\u671f...");
        RequestManager.postParseClass("/orders/" + id + "/target_date", "date", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "\u8bbe\u7f6e\u6210\u529f");
                order.setTarget_date(end_date.getContent());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 设置订单数量
     */
    private void setOrderQty() {
        // Sends the field's raw text as "qty". On success the same text is stored in order for the
        // order_num listener to compare against.
        long id = order.getId();
        RequestParams params = new RequestParams();
        params.put("qty", order_num.getContent());
        showDialog("\u8bbe\u7f6e\u8ba2\u5355\u89c4\u6a21\u4e2d...");
        RequestManager.postParseClass("/orders/" + id + "/qty", "qty", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "\u8bbe\u7f6e\u6210\u529f");
                // getContent() is read when the reply arrives, so any edit made while the request
                // was in flight is the value that gets stored.
                order.setQty(order_num.getContent());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 设置评价
     *
     * @param type 1为采购方  2为销售方
     */
    private void setEvalution(final int type) {
        // Type 1 posts the first field to the purchase path; any other value posts the second
        // field to the sales path. On success the field's content as it is when the reply arrives
        // is saved into the matching order field.
        StringBuilder builder = new StringBuilder("/orders/");
        builder.append(order.getId());
        if (type == 1)
            builder.append("/purchase/evalution");
        else
            builder.append("/sales/evalution");

        RequestParams params = new RequestParams();
        if (type == 1)
            params.put("evalution", first_party_evaluate.getContent());
        else
            params.put("evalution", second_party_evaluate.getContent());

        showDialog("\u63d0\u4ea4\u8bc4\u4ef7\u4e2d,\u8bf7\u7a0d\u540e...");
        RequestManager.postParseClass(builder.toString(), "evalution", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "\u8bc4\u4ef7\u6210\u529f");
                if (type == 1)
                    order.setPurchase_evalution(first_party_evaluate.getContent());
                else
                    order.setSales_evalution(second_party_evaluate.getContent());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 上传订单图片
     */
    private void uploadOrderImg() {
        // getUploadString must run first so that images holds this batch's URLs. These callbacks
        // dismiss the dialog that getUploadToken opened. The success toast picks its message by
        // whether any key in the batch failed.
        getUploadString();
        StringBuilder builder = new StringBuilder("/orders/");
        builder.append(order.getId()).append("/images");
        RequestParams params = new RequestParams();
        params.put("images", images);
        RequestManager.postParseClass(builder.toString(), "images", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, failkeyList.isEmpty() ? "\u4e0a\u4f20\u56fe\u7247\u6210\u529f"
                        : activity.getString(R.string.warning_upload_photo_error));
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 拼接图片url
     */
    private void getUploadString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keyList) {
            // Each key whose upload succeeded becomes prefix + "/" + key + ",". For example,
            // prefix P and keys a and b build "P/a,P/b," and the last character is trimmed to give
            // "P/a,P/b".
            if (!failkeyList.contains(key))
                builder.append(uploadToken.getUrl_prefix()).append("/").append(key).append(",");
        }
        // When keyList is not empty the builder is not empty either: uploadOrderImg only runs
        // after at least one success, and every success appends a non-empty entry. That is what
        // makes trimming one character valid.
        if (!keyList.isEmpty())
            images = builder.substring(0, builder.length() - 1);
    }

    /**
     * 获取上传token
     */
    private void getUploadToken() {
        // This dialog stays up through the token request and every upload. It is dismissed only by
        // a token error, a batch in which every upload failed, or the callbacks of uploadOrderImg.
        showDialog("\u4e0a\u4f20\u56fe\u7247\u4e2d...");
        // Fetches a fresh token before every batch, parses it into uploadToken and starts the
        // uploads from its success callback, so the token exists before any put call.
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                uploadPhoto();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        // Progress is only logged. A new UploadManager is made for each batch, and the three key
        // lists are cleared before the loop so that the completion counts refer only to this
        // batch.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                AppLog.e("key: " + key + " percent" + percent);
            }
        }, null);
        UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        successkeyList.clear();
        failkeyList.clear();
        keyList.clear();
        for (String file : photoList) {
            // Each file gets a new key from Utils.createNewPhotoName, and that key is recorded in
            // keyList before the upload starts.
            String key = Utils.createNewPhotoName(file);
            keyList.add(key);
            uploadManager.put(file, key, uploadToken.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        successkeyList.add(key);
                        // Whichever completion brings success plus failure up to keyList.size()
                        // ends the batch: uploadOrderImg posts the keys that uploaded, or, when
                        // none did, the dialog is dismissed and the error toast is shown instead.
                        if ((successkeyList.size() + failkeyList.size()) == keyList.size())
                            uploadOrderImg();
                        AppLog.e(key + " result: " + response.toString());
                    } else {
                        // A failed key is recorded so getUploadString leaves it out, and it counts
                        // toward ending the batch just as a success does.
                        failkeyList.add(key);
                        if ((successkeyList.size() + failkeyList.size()) == keyList.size()) {
                            if (!successkeyList.isEmpty()) {
                                uploadOrderImg();
                            } else {
                                dismissDialog();
                                Utils.showToast(activity, R.string.warning_upload_photo_error);
                            }
                        }
                    }
                }
            }, uploadOptions);
        }
    }
}
