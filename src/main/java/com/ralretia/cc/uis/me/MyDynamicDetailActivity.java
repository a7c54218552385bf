/*
 * Shows one of the current user's own purchase or sale posts in a fragment and lets the user like
 * or unlike it, delete it, or share it. initData reads the post and its type from the intent
 * extras, adds source_type 1 to the same bundle and passes it to ProcureDeatailFragment for type 0
 * or SaleOrderDetailFragment otherwise. The fragment is registered in mapFragments under its class
 * name. The title checkbox and the delete and share buttons all require a logged-in user. The
 * post's like_id is shared state: non-zero means liked, a like request stores the new like's id,
 * and an unlike request sets it back to 0.
 */
package com.ralretia.cc.uis.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseChangeFragments;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的最新动态详情
 */
@ContentView(R.layout.activity_my_dynamic_detail)
public class MyDynamicDetailActivity extends BaseChangeFragments {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    /**
     * The launch extras, reused as the arguments handed to the detail fragment.
     */
    private Bundle bundle;
    @ViewInject(R.id.msg_send_btn)
    private TextView msg_send_btn;

    /**
     * The post being shown; the like and unlike callbacks update its like_id in place.
     */
    private Statuses statuses;
    /**
     * 0 shows the purchase fragment and any other value the sale fragment; the share button picks
     * the fragment by the same test.
     */
    private int type;

    @Override
    protected void initData() {
        super.initData();

        bundle = getIntent().getExtras();
        statuses = (Statuses) bundle.getSerializable("statuses");
        type = bundle.getInt("type", 0); // 0:采购；1：出售
        bundle.putInt("source_type", 1); // 0：个人：1：公司

        // The title checkbox starts checked when the post already has a like, that is when like_id
        // is non-zero.
        titleNavi.setCheck(statuses.getLike_id() != 0);

        if (type == 0) {
            bundle.putSerializable("statuses", statuses);
            // The fragment is registered under its class name so the share handler can look it up
            // again with the same key.
            mapFragments.put(ProcureDeatailFragment.class.getName(), new ProcureDeatailFragment());
            switchFragmen(ProcureDeatailFragment.class.getName(), bundle);
        } else {
            bundle.putSerializable("statuses", statuses);
            mapFragments.put(SaleOrderDetailFragment.class.getName(), new SaleOrderDetailFragment());
            switchFragmen(SaleOrderDetailFragment.class.getName(), bundle);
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
            public void navigateEdittext(View et) {
            }

            @Override
            public void navigateRight(View v) {
                // Without a login the tap is undone by unchecking the box, then the warning toast
                // is shown.
                if (CEApp.getInstance().getCurrentUser() == null) {
                    ((CheckBox) v).setChecked(false);
                    Utils.showToast(getApplicationContext(), R.string.warning_login);
                } else {
                    // like_id 0 means not yet collected, so a like is posted. Otherwise the
                    // existing like is deleted. Each call updates like_id when it succeeds.
                    if (statuses.getLike_id() == 0) {
                        // Example: a sale post (type 3) with id 88, liked by user 7, posts type 4
                        // and target_id 88 to /users/7/likes.
                        usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), getCollectType(statuses.getType()),
                                statuses.getId());
                    } else {
                        // 如果不为0就是收藏过的，再点击就是取消收藏
                        usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), statuses.getLike_id());

                    }
                }
            }
        });
    }

    @OnClick({ R.id.statuses_delete, R.id.statuses_share })
    public void onClick(View v) {
        int id = v.getId();
        // Read once per click; both buttons show the login warning when it is null.
        final User userLogin = CEApp.getInstance().getCurrentUser();

        switch (id) {
        case R.id.statuses_delete:
            if (userLogin == null) {
                Utils.showToast(getApplicationContext(), R.string.warning_login);
            } else {
                // Deletion happens only after the positive button of this confirmation dialog; the
                // negative button just closes it.
                new AlertDialog.Builder(this).setTitle("删除动态").setMessage("确定吗？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteStatus(statuses.getId());
                            }
                        }).setNegativeButton("取消", null).create().show();

            }
            break;
        case R.id.statuses_share:
            if (userLogin == null) {
                Utils.showToast(getApplicationContext(), R.string.warning_login);
            } else {
                // Sharing also requires the user to belong to a company. The share itself is done
                // by releseStatuses on the fragment that initData registered for this type.
                Company company = userLogin.getCompany();
                if (company == null) {
                    Utils.showToast(getApplicationContext(), R.string.warning_join_company);
                } else {
                    if (type == 0) {
                        mapFragments.get(ProcureDeatailFragment.class.getName()).releseStatuses();
                    } else {
                        mapFragments.get(SaleOrderDetailFragment.class.getName()).releseStatuses();
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    // 删除动态
    private void deleteStatus(long id) {
        showDialog("删除动态中...");
        // Sends a DELETE to /statuses/d/{id}. On success the activity closes with RESULT_OK;
        // errors and failures only dismiss the progress dialog and show a toast.
        RequestManager.deleteParseClass("/statuses/d/" + id, "delete", new ResponseClassListener() {
            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(getApplicationContext(), "删除成功！");
                setResult(RESULT_OK);
                finish();
            }

        });
    }

    /**
     * Removes a like with a DELETE to /users/{id}/likes/{like_id}. On success like_id returns to
     * 0, so the next checkbox tap posts a new like; on an error only a toast is shown.
     */
    public void usersIdLikesLikeIdDelete(long id, long like_id) {
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes/");
        buffer.append(like_id);

        AppLog.e(buffer.toString());
        RequestManager.deleteParseClass(buffer.toString(), "likes", new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "删除成功");
                statuses.setLike_id(0);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(getApplicationContext(), errorMsg);
            }

        });
    }

    /**
     * Maps a post type to the like type sent to the server: 2 gives 3, 3 gives 4, 4 gives 1, and
     * any other value, including 1, gives 5.
     */
    public int getCollectType(int type) {
        int collect = 5;

        switch (type) {
        case 2: // 采购
            collect = 3;
            break;
        case 3: // 出售
            collect = 4;
            break;
        case 4:
            collect = 1;
            break;
        default:
            collect = 5;
            break;
        }
        return collect;
    }

    /**
     * 收藏，type 为 getCollectType 得出的收藏类型
     */
    public void usersIdLikesPost(long id, int type, long target_id) {
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("target_id", target_id);

        AppLog.e("target_id: " + target_id);

        // POSTs type and target_id to /users/{id}/likes.
        RequestManager.postParseClass(buffer.toString(), "likes", params, new ResponseClassListener() {

            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "收藏成功");
                // The response is parsed as a Likes object, and its id, cast to int, becomes the
                // post's like_id so a later tap deletes this like.
                Likes likes = new Gson().fromJson(dataBean.toString(), Likes.class);
                statuses.setLike_id((int) likes.getId());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(getApplicationContext(), errorMsg);
            }

        });
    }

    /**
     * Posts a trade request to /orders/ with the order type, target, company, partner and remark.
     * Success and error only dismiss the progress dialog and show a toast; a failure also prints
     * the stack trace.
     */
    private void requestOrder(int o_type, long target_id, long company_id, long partner_id, String remark) {
        RequestParams params = new RequestParams();
        params.put("type", o_type);
        params.put("target_id", target_id);
        params.put("company_id", company_id);
        params.put("partner_id", partner_id);
        params.put("req_remark", remark);

        showDialog("请求交易中....");
        AppLog.e("type: " + o_type + " target_id: " + target_id + " company_id: " + company_id + " partner_id :"
                + partner_id);
        RequestManager.postParseClass("/orders/", "orders", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(getApplicationContext(), "请求交易成功");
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
                e.printStackTrace();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

}
