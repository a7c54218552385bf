/*
 * Shows a status whose trade has failed, embeds a detail fragment for it, and lets the user
 * favourite it, request a new trade or message its publisher. initData reads the serialized
 * "statuses" from the intent extras, adds source_type 1 to the same bundle, and passes it to
 * ProcureDeatailFragment or SaleOrderDetailFragment through mapFragments and switchFragmen. The
 * statuses object is state shared by all actions. Its like_id sets the title checkbox, decides
 * whether a tap adds or deletes a favourite, and is updated by the like request callbacks. Each
 * action checks for a logged-in user before sending anything.
 */
package com.ralretia.cc.uis.company_dynamic;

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
import com.ralretia.cc.uis.me.ProcureDeatailFragment;
import com.ralretia.cc.uis.me.SaleOrderDetailFragment;
import com.ralretia.cc.uis.message.ContactPersonDialogActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @Title: TransFailedDetailActivity
 * @Description： 交易失败详情页面
 */
@ContentView(R.layout.activity_trans_failed_detail)
public class TransFailedDetailActivity extends BaseChangeFragments {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.msg_send_btn)
    private TextView msg_send_btn;

    /**
     * The intent extras, reused as the embedded fragment's arguments once source_type is added.
     */
    private Bundle bundle;
    /**
     * The status shown; a like_id of 0 means it is not favourited, and the like callbacks keep
     * that field current.
     */
    private Statuses statuses;
    /**
     * 0 selects the procurement detail fragment; any other value selects the sale order detail
     * fragment.
     */
    private int type;


    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getExtras();
        statuses = (Statuses) bundle.getSerializable("statuses");
        type = bundle.getInt("type", 0);
        // This page passes source_type 1 under this key, while TransOkDetailsActivity passes 2 for
        // the same key.
        bundle.putInt("source_type", 1);
        // The checkbox starts checked only if the status already has a like id.
        titleNavi.setCheck(statuses.getLike_id() != 0);
        //根据type判断是采购求购
        if (type == 0) {
            // Both branches put the status back and register the fragment under its class name
            // before switchFragmen is called with that same name and the bundle.
            bundle.putSerializable("statuses", statuses);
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
            public void navigateLeft(View view) {
                finish();
            }

            @Override
            public void navigateRight(View view) {
                // Without a logged-in user the tap is undone by unchecking the box, and no request
                // is sent.
                if (CEApp.getInstance().getCurrentUser() == null) {
                    ((CheckBox) view).setChecked(false);
                    Utils.showToast(getApplicationContext(), R.string.warning_login);
                } else {
                    // A like_id of 0 adds a favourite whose type is mapped by getCollectType;
                    // otherwise the existing like is deleted by its id. The box keeps its toggled
                    // state and is only reset by an error callback.
                    if (statuses.getLike_id() == 0) {
                        usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), getCollectType(statuses.getType()), statuses.getId());
                    } else {
                        usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), statuses.getLike_id());
                    }
                }
            }

            @Override
            public void navigateEdittext(View view) {
            }
        });
    }

    /**
     * Both buttons share this handler, and the current user is read once for either branch.
     */
    @OnClick({R.id.trans_request_btn, R.id.msg_send_btn})
    public void onClick(View view) {
        int id = view.getId();
        User userLogin = CEApp.getInstance().getCurrentUser();
        switch (id) {
            case R.id.trans_request_btn://提交交易请求
                if (userLogin == null) {
                    Utils.showToast(getApplicationContext(), R.string.warning_login);
                    return;
                }
                Company userCompany = userLogin.getCompany();
                if (userCompany == null) {
                    Utils.showToast(getApplicationContext(), R.string.warning_join_company);
                    return;
                }
                //发布人已退出公司或同一家公司不能交易
                if (statuses.getUser_id() == 0) {
                    Utils.showToast(getApplicationContext(), "该动态发布人已经退出公司无法交易");
                    return;
                } else if (statuses.getCompany_id() == userCompany.getId()) {
                    Utils.showToast(getApplicationContext(), "同一个公司的人无法进行交易");
                    return;
                }

                // The trade request is sent with an empty remark.
                requestOrder(statuses.getId(), "");
                break;
            case R.id.msg_send_btn://联系对方
                if (userLogin == null) {
                    Utils.showToast(getApplicationContext(), R.string.warning_login);
                    return;
                }
                if (statuses.getUser_id() != 0) {
                    // This local bundle shadows the field, so the fragment's arguments are left
                    // untouched.
                    Bundle bundle = new Bundle();
                    User user = statuses.getUser();
                    bundle.putLong("frinds_id", user.getId());
                    bundle.putString("name", user.getName());
                    startActivity(ContactPersonDialogActivity.class, bundle);
                } else {
                    Utils.showToast(getApplicationContext(), "该动态发布人已退出公司无法发送消息");
                }
                break;
        }
    }


    /**
     * Deletes the like at /users/{id}/likes/{like_id}; for user 7 and like 42 the path is
     * /users/7/likes/42. On success like_id goes back to 0, so the next tap posts a new like. No
     * onFailure is overridden, so network failures fall to the listener's own handling.
     */
    public void usersIdLikesLikeIdDelete(long id, long like_id) {
        StringBuffer strUrl = new StringBuffer("/users/");
        strUrl.append(id).append("/likes/");
        strUrl.append(like_id);
        AppLog.e(strUrl.toString());
        RequestManager.deleteParseClass(strUrl.toString(), "likes", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "删除成功");
                statuses.setLike_id(0);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // The like is unchanged, so the checkbox shows it again.
                titleNavi.setCheck(statuses.getLike_id() != 0);
                Utils.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * Maps the status type to the like type sent to the server: 2 gives 3, 3 gives 4, 4 gives 1,
     * and any other value gives 5.
     */
    public int getCollectType(int type) {
        int t = 5;
        switch (type) {
            case 2:
                t = 3;
                break;
            case 3:
                t = 4;
                break;
            case 4:
                t = 1;
                break;
            default:
                break;
        }
        return t;
    }

    /**
     * Posts type and target_id to /users/{id}/likes. On success the returned Likes object is
     * parsed and its id, cast to int, is stored as like_id, so the next tap deletes that like.
     */
    public void usersIdLikesPost(long id, int type, long target_id) {
        StringBuffer strUrl = new StringBuffer("/users/");
        strUrl.append(id).append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("target_id", target_id);
        AppLog.e("target_id: " + target_id);
        RequestManager.postParseClass(strUrl.toString(), "likes", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "收藏成功");
                statuses.setLike_id((int) new Gson().fromJson(dataBean.toString(), Likes.class).getId());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                titleNavi.setCheck(statuses.getLike_id() != 0);
                Utils.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * Posts statuses_id and the remark to /orders/. The progress dialog shown before the call is
     * dismissed in each of the three callbacks: success, server error and network failure.
     */
    private void requestOrder(int statuses_id, String req_remark) {
        RequestParams params = new RequestParams();
        params.put("statuses_id", statuses_id);
        params.put("req_remark", req_remark);
        showDialog("请求交易中....");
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
