/*
 * Lets the user pick one of four access levels (acl 0 to 3) for the order passed in the "order"
 * extra, and also offers leaving or cancelling the transaction. initData reads the order and
 * checks the box for its current acl. Each box's listener stores its level in status and unchecks
 * the other three, so the boxes behave as a single choice. Leaving by the title's left button or
 * the back key posts the new level to the server when it differs from the order's, and the screen
 * closes only after that request succeeds. Each exit that changes something returns RESULT_OK with
 * a "type" extra: 1 for exit, 2 for cancelled, 3 for acl set (together with "acl").
 */
package com.ralretia.cc.uis.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.ralretia.cc.views.widgets.DefineTwoViewCheckbox;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_setting_order)
public class SettingOrderActivity extends BaseActivity {
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.check_status_all)
    private DefineTwoViewCheckbox check_status_all;
    @ViewInject(R.id.check_status_pure)
    private DefineTwoViewCheckbox check_status_pure;
    @ViewInject(R.id.check_status_sale)
    private DefineTwoViewCheckbox check_status_sale;
    @ViewInject(R.id.check_status_none)
    private DefineTwoViewCheckbox check_status_none;
    private Bundle bundle;
    private Order order;
    /**
     * Copied from the order once, in initData, and read by setOrderAcl to build its URL.
     */
    private long id;
    @Override
    protected void initData() {
        super.initData();
        // The launching intent must carry extras holding a Serializable Order under "order";
        // nothing here handles their absence.
        bundle=getIntent().getExtras();
        order= (Order) bundle.getSerializable("order");
        id=order.getId();
        // Marks the order's stored level as the starting choice.
        setChecked(order.getAcl());
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(new DefineTitleNaviCheckbox.NavigateListener() {
            @Override
            public void navigateLeft(View v) {
                // The chosen level is saved only if it differs from the order's and no save has
                // started yet. back is set before the request, so after a failed save the next
                // press simply closes the screen. Picking a box again clears back and re-arms the
                // save.
                if (order.getAcl()!=status&&!back){
                    back=true;
                    setOrderAcl(status);
                }else{
                    finish();
                }
            }

            @Override
            public void navigateEdittext(View v) {

            }
            @Override
            public void navigateRight(View v) {

            }
        });
        check_status_all.setOnCheckedChangeListener(new DefineTwoViewCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the box being checked acts; uncheck events are ignored, so the unchecks
                // done inside setStatus do not feed back into it.
                if (isChecked){
                    setStatus(0);
                }
            }
        });
        check_status_pure.setOnCheckedChangeListener(new DefineTwoViewCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setStatus(1);
                }
            }
        });
        check_status_sale.setOnCheckedChangeListener(new DefineTwoViewCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setStatus(2);
                }
            }
        });
        check_status_none.setOnCheckedChangeListener(new DefineTwoViewCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setStatus(3);
                }
            }
        });
    }
    /**
     * Only checks a box and never unchecks one. An acl outside 0 to 3 leaves every box unchecked.
     */
    public void setChecked(int acl){
        switch (acl){
            case 0:
                check_status_all.setCheckBox(true);
                break;
            case 1:
                check_status_pure.setCheckBox(true);
                break;
            case 2:
                check_status_sale.setCheckBox(true);
                break;
            case 3:
                check_status_none.setCheckBox(true);
                break;
        }
    }
    /**
     * True once a save of status has started; setStatus resets it to false.
     */
    private boolean back=false;
    /**
     * Level of the box checked most recently, compared against the order's acl when the user
     * leaves.
     */
    private int status;
    /**
     * Example: tapping the sale box calls setStatus(2), which sets status to 2 and unchecks the
     * all, pure and none boxes, leaving one box checked.
     */
    public void setStatus(int acl){
        back=false;
        status=acl;
        switch (acl){
            case 0:
                check_status_pure.setCheckBox(false);
                check_status_sale.setCheckBox(false);
                check_status_none.setCheckBox(false);
                break;
            case 1:
                check_status_all.setCheckBox(false);
                check_status_sale.setCheckBox(false);
                check_status_none.setCheckBox(false);
                break;
            case 2:
                check_status_all.setCheckBox(false);
                check_status_pure.setCheckBox(false);
                check_status_none.setCheckBox(false);
                break;
            case 3:
                check_status_all.setCheckBox(false);
                check_status_sale.setCheckBox(false);
                check_status_pure.setCheckBox(false);
                break;
        }
    }
    @OnClick({R.id.exitTrans,R.id.cancleTrans})
    public void onClick(View v){
        int id=v.getId();
        Intent intent=new Intent();
        switch (id){
            case R.id.exitTrans:
                // Exiting makes no server call; the caller only receives type 1.
                intent.putExtra("type",1);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.cancleTrans:
                // Cancelling needs confirmation; the negative button just closes the dialog and
                // leaves the order untouched.
                new AlertDialog.Builder(this).setTitle("确定").setMessage("您确认取消当前交易？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cancleOrder();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create()
                        .show();
        }
    }

    /**
     * Posts an empty body to "/orders/{id}/cancel", so id 15 gives "/orders/15/cancel". Every
     * outcome dismisses the progress dialog. Only success closes the screen, returning type 2;
     * errors show a toast and keep it open.
     */
    private void cancleOrder() {
        long id=order.getId();
        showDialog("取消订单中...");
        RequestManager.postParseClass("/orders/"+id+"/cancel","cancel",new RequestParams(),new ResponseClassListener(){
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(getApplicationContext(), "取消订单成功");
                Intent intent=new Intent();
                intent.putExtra("type",2);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dismissDialog();
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }
    /**
     * Sends the level as the "acl" parameter to "/orders/{id}/acl". On success the caller gets
     * type 3 plus the saved acl. On error or failure only a toast appears, and back stays true.
     */
    private void setOrderAcl(final int acl){
        RequestParams params=new RequestParams();
        params.put("acl",acl);
        final long id=this.id;
        showDialog("设置订单状态中...");
        RequestManager.postParseClass("/orders/"+id+"/acl","acl",params,new ResponseClassListener(){
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(getApplicationContext(), "设置订单状态成功");
                Intent intent=new Intent();
                intent.putExtra("acl",acl);
                intent.putExtra("type",3);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dismissDialog();
                Utils.showToast(getApplicationContext(), error);
            }
            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }
    /**
     * Applies the same rule as the title's left button. Returning true consumes the back key, so
     * the activity stays open while the save runs and closes from its success callback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (order.getAcl()!=status&&!back){
                back=true;
                setOrderAcl(status);
            }else{
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
