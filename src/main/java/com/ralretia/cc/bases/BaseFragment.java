/*
 * Fragment base that mirrors BaseActivity's helpers: after the view is created it runs initView,
 * initListener and initData, and it offers toasts, a lazily built progress dialog and launch
 * shortcuts that build a fresh startIntent against the host activity. The host is captured in
 * onCreate. findViewById reads from the protected view field, which subclasses must assign
 * themselves, because onViewCreated does not store its argument. updateNet and releseStatuses are
 * empty hooks for subclasses.
 */
package com.ralretia.cc.bases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralretia.cc.dialogs.CreateProgressDialog;
import com.ralretia.cc.interfaces.IActivity;

public class BaseFragment extends Fragment implements IActivity {

    protected View view;

    protected Activity activity;
    // 选择活动
    protected Intent startIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here; the dialog, launch and finish helpers all rely
        // on it being set.
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run in onViewCreated so they see a created view, always in the order initView,
        // initListener, initData.
        initView();
        initListener();
        initData();
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /**
     * 格局刷刷新
     */
    public void updateNet() {
    }

    /**
     * 更新数据
     */
    public void updateNet(Bundle bundle) {
    }

    /***
     * 释放资源
     */
    public void releseStatuses() {
    }

    public void releseStatuses(int num) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the host activity, not only this fragment.
     */
    protected void finish() {
        activity.finish();
    }

    /**
     * Hands RESULT_OK and the intent to whatever started the host activity for a result, then
     * closes the host.
     */
    protected void finish(Intent intent) {
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /***
     * 加载中...
     */
    public CreateProgressDialog createProgressDialog;

    /**
     * Unlike BaseActivity, this makes a new Toast on every call, so quick calls queue up.
     */
    public void showInfo(String info) {
        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
    }

    public void showInfo(int info_id) {
        Toast.makeText(getActivity(), info_id, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String info) {
        // Nothing is shown while activity is null, that is, before onCreate has run.
        if (activity != null) {
            if (createProgressDialog == null) {
                createProgressDialog = new CreateProgressDialog(activity);
            }
            // The one-argument form always makes the dialog cancelable by back press and outside
            // touch before showing it.
            createProgressDialog.setCancelable(true);
            createProgressDialog.setCanceledOnTouchOutside(true);
            if (TextUtils.isEmpty(info)) {
                createProgressDialog.show("正在加载中,请稍后");
            } else {
                createProgressDialog.show(info);
            }
        }
    }

    public void showDialog(String info, boolean opt) {
        if (activity != null) {
            if (createProgressDialog == null) {
                createProgressDialog = new CreateProgressDialog(activity);
            }
            if (TextUtils.isEmpty(info)) {
                createProgressDialog.show("正在加载中,请稍后", opt);
            } else {
                createProgressDialog.show(info, opt);
            }
        }
    }

    public void dismissDialog() {
        if (createProgressDialog != null) {
            createProgressDialog.dismiss();
        }
    }

    /**
     * Passing true also makes the dialog cancelable for later shows; false leaves its settings
     * unchanged.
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

    @Override
    public void startActivity(Class<?> cls, boolean isClose) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        // Fragment.startActivity launches through the fragment; isClose then finishes the host
        // activity.
        this.startActivity(startIntent);
        if (isClose) {
            activity.finish();
        }
    }

    @Override
    public void startActivity(Class<?> cls) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        this.startActivity(startIntent);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        startIntent.putExtras(bundle);
        this.startActivity(startIntent);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle bundle, boolean isClose) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        startIntent.putExtras(bundle);
        this.startActivity(startIntent);
        if (isClose) {
            activity.finish();
        }
    }

    /**
     * The body is empty, so this launches nothing, unlike BaseActivity's version.
     */
    @Override
    public void startActivityForResult(int requestCode) {
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, boolean isClose) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        // Because the fragment's own startActivityForResult is used, the result comes back to this
        // fragment.
        super.startActivityForResult(startIntent, requestCode);
        if (isClose) {
            // finish() is this class's helper, so it closes the host activity.
            finish();
        }
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        super.startActivityForResult(startIntent, requestCode);
    }

    @Override
    public void startActivityForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startIntent = new Intent();
        startIntent.setClass(activity, cls);
        startIntent.putExtras(bundle);
        super.startActivityForResult(startIntent, requestCode);
    }
}
