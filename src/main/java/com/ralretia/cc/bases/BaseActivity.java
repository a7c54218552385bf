/*
 * Base activity that gives subclasses a fixed startup sequence, a reused toast, a lazily built
 * progress dialog and shortcuts for launching other activities. onCreate runs beforeCreate (xUtils
 * view injection by default), then initView, initListener and initData, which subclasses override.
 * onResume and onPause report to Umeng analytics and record this activity as CEApp's current
 * activity. Every launch helper builds a fresh startIntent, except startActivityForResult(int),
 * which sends whatever startIntent currently holds.
 */
package com.ralretia.cc.bases;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralretia.cc.dialogs.CreateProgressDialog;
import com.ralretia.cc.interfaces.IActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements IActivity {

    /***
     * 加载中...
     */
    public CreateProgressDialog createProgressDialog;

    protected Intent startIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startIntent is non-null from creation, so startActivityForResult(int) always has an
        // intent to send, even before any helper has run.
        startIntent = new Intent();
        // Injection runs before initView so that annotated view fields are filled before
        // subclasses use them; an override that skips super loses the injection.
        beforeCreate();
        LogUtils.customTagPrefix = "com.chonger";
        initView();
        initListener();
        initData();
    }

    protected void beforeCreate() {
        // 适用于在使用xUtils进行绑定
        ViewUtils.inject(this);
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 只在友盟中使用
        MobclickAgent.onPause(this);
        // The identity check means that if another activity has already registered itself as
        // current, this pause does not clear it.
        if (CEApp.getInstance().getCurrentRunningActivity() == this) {
            CEApp.getInstance().setCurrentRunningActivity(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只在友盟中使用
        MobclickAgent.onResume(this);
        CEApp.getInstance().setCurrentRunningActivity(this);
    }

    /**
     * A single Toast is reused, so rapid calls replace its text instead of queuing several toasts.
     */
    private Toast mToast;

    protected void showInfo(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    protected void showInfo(int info_id) {
        if (mToast == null) {
            mToast = Toast.makeText(this, info_id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(info_id);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void showDialog(String info) {
        // The dialog is created on first use and kept for later calls.
        if (createProgressDialog == null) {
            createProgressDialog = new CreateProgressDialog(this);
        }
        // A null or empty info falls back to the default loading text.
        if (TextUtils.isEmpty(info)) {
            createProgressDialog.show("正在加载中,请稍后");
        } else {
            createProgressDialog.show(info);
        }
    }

    public void showDialog(String info, boolean opt) {
        if (createProgressDialog == null) {
            createProgressDialog = new CreateProgressDialog(this);
        }
        if (TextUtils.isEmpty(info)) {
            createProgressDialog.show("正在加载中,请稍后", opt);
        } else {
            createProgressDialog.show(info, opt);
        }
    }

    /**
     * Passing true also makes the dialog cancelable by back press and outside touch for later
     * shows; false leaves those settings as they were.
     */
    public void dismissDialog(boolean opt) {
        if (createProgressDialog != null) {
            createProgressDialog.dismiss();
            if (opt) {
                createProgressDialog.setCanceledOnTouchOutside(opt);
                createProgressDialog.setCancelable(opt);
            }
        }
    }

    public void dismissDialog() {
        if (createProgressDialog != null) {
            createProgressDialog.dismiss();
        }
    }

    /**
     * 是否退出
     *
     * @param cls
     * @param isClose true：退出,否则不退出
     */
    @Override
    public void startActivity(Class<?> cls, boolean isClose) {
        // Each helper replaces startIntent, so extras from an earlier launch are not carried into
        // this one.
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        this.startActivity(startIntent);
        // finish runs after the launch, so the new activity starts and this one leaves the back
        // stack.
        if (isClose) {
            finish();
        }
    }

    @Override
    public void startActivity(Class<?> cls) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        this.startActivity(startIntent);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        startIntent.putExtras(bundle);
        this.startActivity(startIntent);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle bundle, boolean isClose) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        startIntent.putExtras(bundle);
        this.startActivity(startIntent);
        if (isClose) {
            this.finish();
        }
    }

    @Override
    public void startActivityForResult(int requestCode) {
        // Starts the startIntent that the subclass has set up.
        super.startActivityForResult(startIntent, requestCode);
    }

    /**
     * Same as the two-argument form, but it can also finish this activity right after the launch.
     */
    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, boolean isClose) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        super.startActivityForResult(startIntent, requestCode);
        if (isClose) {
            this.finish();
        }
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        super.startActivityForResult(startIntent, requestCode);
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startIntent = new Intent();
        startIntent.setClass(this, cls);
        startIntent.putExtras(bundle);
        super.startActivityForResult(startIntent, requestCode);
    }
}
