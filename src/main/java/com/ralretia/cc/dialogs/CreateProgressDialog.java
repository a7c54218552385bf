/*
 * Wraps one horizontal LoadingDialog for an activity and shows it with a message, hiding it only
 * while the activity is still alive. The constructor builds the dialog once. Each show call
 * cancels the current display and then reuses that same instance, so listeners and flags set
 * earlier stay on it. show replaces the held activity with its parent when it has one, and later
 * isFinishing checks look at that parent. Exceptions from showing or dismissing are printed and
 * not passed on.
 */
package com.ralretia.cc.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

public class CreateProgressDialog {
    /**
     * Activity whose finishing state decides whether show and dismiss act; show can replace it
     * with its parent.
     */
    private Activity mActivity;
    private LoadingDialog progressDialog;

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public CreateProgressDialog(Activity activity) {
        this.mActivity = activity;
        progressDialog = new LoadingDialog(mActivity, LoadingDialog.HORIZONTAL);
    }

    public void show(CharSequence message) {
        if (progressDialog != null) {
            // Cancelling also fires any listener given through setOnCancelListener, even though
            // the dialog is shown again just below.
            progressDialog.cancel();
        }
        // A finishing activity can no longer host a dialog window, so the call does nothing in
        // that case.
        if (mActivity != null && !mActivity.isFinishing()) {
            try {
                if (mActivity.getParent() != null) {
                    // From here on mActivity is the parent, so dismiss checks the parent's state;
                    // the existing dialog stays bound to the activity it was built with.
                    mActivity = mActivity.getParent();
                }
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(mActivity, LoadingDialog.HORIZONTAL);
                // A null message throws here; the catch below prints it and nothing is shown.
                progressDialog.setMessage(message.toString());
                progressDialog.show();
                setmActivity(mActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the one-argument show, this sets both cancel flags before showing; the other form
     * keeps whatever flags were last set.
     */
    public void show(CharSequence message, boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (mActivity != null && !mActivity.isFinishing()) {
            try {
                if (mActivity.getParent() != null) {
                    mActivity = mActivity.getParent();
                }
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(mActivity, LoadingDialog.HORIZONTAL);
                progressDialog.setMessage(message.toString());

                // cancelable turns back-key cancelling and outside-touch cancelling on or off together.
                progressDialog.setCanceledOnTouchOutside(cancelable);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
                setmActivity(mActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * These setters act on the single dialog instance that later show calls reuse, so their
     * settings persist across shows.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        progressDialog.setOnCancelListener(onCancelListener);
    }


    public void setCanceledOnTouchOutside(boolean b) {
        progressDialog.setCanceledOnTouchOutside(b);
    }

    public void setCancelable(boolean b) {
        progressDialog.setCancelable(b);
    }


    /**
     * Does nothing when the activity is finishing or the dialog is not currently showing, so
     * calling it twice is harmless.
     */
    public void dismiss() {
        // 判断progressDialog是否为空防止二次dissmiss报错设备
        if (mActivity != null && !mActivity.isFinishing())
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
    }


    public LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Changes the text of a dialog that is already showing without re-showing it.
     */
    public void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
}
