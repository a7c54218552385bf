/*
 * Shows a trade-request dialog for one order and sends the user's answer to the server. showDialog
 * inflates the layout, fills in the description, time, company name and a status label, and builds
 * an AlertDialog. Its agree and refuse buttons post to the order's approve or reject path only
 * when the status is 1. Tapping the dialog body fetches the Statuses given through setStatuses and
 * opens TransFailedDetailActivity with the result. Every outcome reaches the user as a toast, and
 * a successful approve or reject also calls the TransFinish callback.
 */
package com.ralretia.cc.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class RequestTransDialog {
    /**
     * Used for inflating, for toasts and for starting the detail activity.
     */
    private Context context;
    AlertDialog.Builder builder;
    private TextView description;
    private TextView dynamic_time;
    private TextView company_name;
    private TextView status_trade_status;
    private LinearLayout layout_parent;
    private TransFinish transFinish;
    /**
     * Must be set before the body is tapped; while it is null a tap only logs.
     */
    private Statuses statuses;

    public RequestTransDialog(Context context) {
        this.context = context;
    }

    public void setOnTransFinish(TransFinish transFinish) {
        this.transFinish = transFinish;
    }

    public void setStatuses(Statuses statuses) {
        this.statuses = statuses;
    }

    /**
     * Each call inflates a new view and replaces the view fields. id is the order id used in the
     * approve and reject paths.
     */
    public void showDialog(long id, String descript, String time, String name, int status) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_request_trans_layout, null);
        layout_parent = (LinearLayout) view.findViewById(R.id.layout_parent);
        description = (TextView) view.findViewById(R.id.description);
        dynamic_time = (TextView) view.findViewById(R.id.dynamic_time);
        company_name = (TextView) view.findViewById(R.id.company_name);
        status_trade_status = (TextView) view.findViewById(R.id.status_trade_status);
        layout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.e("click");
                if (statuses != null) {
                    getStatus(statuses.getId());
                }
            }
        });
        builder = new AlertDialog.Builder(context);
        builder.setTitle("交易请求");
        builder.setView(view);
        // AlertDialog buttons close the dialog after their handler runs. With any status other
        // than 1, both buttons only close it and send nothing.
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (status == 1)
                    agreeTrans(id);
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (status == 1) {
                    refuseTrans(id);
                }

            }
        });
        description.setText(descript);
        dynamic_time.setText(Utils.getHandleTime(time));
        company_name.setText(name);

        // 0 is rejected, 1 awaiting confirmation, 2 in progress, 3 completed and 4 cancelled. Any
        // other value leaves the label as the layout defines it.
        switch (status) {
            case 0:
                status_trade_status.setText("已拒绝");
                break;
            case 1:
                status_trade_status.setText("待确认");
                break;
            case 2:

                status_trade_status.setText("进行中");
                break;
            case 3:
                status_trade_status.setText("已完成");
                break;
            case 4:
                status_trade_status.setText("已取消");
                break;
        }

        builder.create().show();
    }

    private void getStatus(long id) {
        StringBuilder url = new StringBuilder();
        // For id 42 this builds "/statuses/d/42".
        url.append("/statuses/d").append("/").append(id);
        RequestManager.getParseClass(url.toString(), "statuses", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // The JSON element is turned back into text and parsed again as a Statuses object.
                Statuses statuses = new Gson().fromJson(dataBean.toString(), Statuses.class);
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putInt("source_type", 1);
                bundle.putSerializable("statuses", statuses);
                // Status type 2 becomes extra "type" 0, and type 3 becomes 1. Any other type puts
                // no "type" extra in the bundle.
                switch (statuses.getType()) {
                    case 2:
                        bundle.putInt("type", 0);
                        break;
                    case 3:
                        bundle.putInt("type", 1);
                        break;
                }
                intent.putExtras(bundle);
                intent.setClass(context, TransFailedDetailActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // onError shows the server's message as it is, while onFailure below shows a
                // generic string resource.
                Utils.showToast(context, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(context, R.string.warning_server_error);
            }
        });
    }

    private void agreeTrans(long id) {
        StringBuilder url = new StringBuilder();
        // For id 42 this builds "/orders/42/approve", and an empty remark is sent with it.
        url.append("/orders/").append(id).append("/approve");
        RequestParams params = new RequestParams();
        params.put("remark", "");
        AppLog.e(url.toString());
        RequestManager.postParseClass(url.toString(), "approve", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // Shows a toast saying the trade succeeded. TransFinish is called only on success,
                // never after onError or onFailure.
                Utils.showToast(context, "交易成功");
                if (transFinish != null)
                    transFinish.finish();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(context, R.string.warning_server_error);
            }
        });
    }

    private void refuseTrans(long id) {
        StringBuilder url = new StringBuilder();
        // For id 42 this builds "/orders/42/reject". The request is sent with the same empty
        // remark and the same second argument as agreeTrans.
        url.append("/orders/").append(id).append("/reject");
        RequestParams params = new RequestParams();
        params.put("remark", "");
        RequestManager.postParseClass(url.toString(), "approve", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                // Shows a toast saying the trade was ended.
                Utils.showToast(context, "交易终止成功");
                if (transFinish != null)
                    transFinish.finish();

            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);

            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                Utils.showToast(context, R.string.warning_server_error);

            }
        });
    }

    /**
     * Called after the server accepts an approve or reject, so the caller can react.
     */
    public interface TransFinish {
        void finish();
    }
}
