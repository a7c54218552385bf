/*
 * Shows a themed loading dialog centred in its window, with a horizontal or vertical layout chosen
 * by a type constant and a message text view. The constructors without a theme use
 * R.style.tokenlist_dialog. The constructors with a message set it straight away. Whenever the
 * window loses focus while its activity is not finishing, the dialog dismisses itself, so any
 * window that comes in front closes it.
 */
package com.ralretia.cc.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralretia.cc.R;

/**
 * 加载提示框
 */
public class LoadingDialog extends Dialog {
    private Activity myActivity;
    /**
     * Only these two values pick a layout. Any other type sets no content view, which leaves tvMsg
     * null and makes setMessage do nothing.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private TextView tvMsg;
    private TextView mMessageTv;

    public LoadingDialog(Activity context, int type) {
        this(context, R.style.tokenlist_dialog, type);
    }

    public LoadingDialog(Activity context, String strMessage, int type) {
        this(context, R.style.tokenlist_dialog, strMessage, type);
    }

    public LoadingDialog(Activity context, int theme, int type) {
        super(context, theme);
        myActivity = context;

        if (type == HORIZONTAL) {
            setContentView(R.layout.loading_dialog);
        } else if (type == VERTICAL) {
            setContentView(R.layout.loading_dialog_vertical);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Stays null if the chosen layout has no view with this id.
        tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

    }

    /**
     * 当window焦点改变时回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus does nothing; only a focus loss can close the dialog.
        if (!hasFocus) {
            // 失去焦点且activity未结束时关闭弹框
            if (myActivity != null) {
                if (!myActivity.isFinishing()) {
                    dismiss();
                }
            }
        }
    }

    public LoadingDialog(Activity context, int theme, String strMessage, int type) {
        super(context, theme);
        myActivity = context;
        if (type == HORIZONTAL) {
            setContentView(R.layout.loading_dialog);
        } else if (type == VERTICAL) {
            setContentView(R.layout.loading_dialog_vertical);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null)
            tvMsg.setText(strMessage);
    }


    /**
     * 设置显示的文本信息
     *
     * @param strMessage
     */
    public void setMessage(String strMessage) {
        // Guarded because tvMsg is null when no layout was set.
        if (tvMsg != null)
            tvMsg.setText(strMessage);
    }
}
