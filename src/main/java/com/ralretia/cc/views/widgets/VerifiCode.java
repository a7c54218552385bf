/*
 * Shows a verification-code text field next to a tappable label. A tap on the label is only
 * forwarded to the registered OnVerClickListener. accountRequestVerifyCodeGet disables the label,
 * starts a countdown that shows the seconds left, and asks the server to send a code to the given
 * phone number. When the countdown ends the label is re-enabled and its text reset, and the same
 * timer instance is reused for every request.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.google.gson.JsonElement;

public class VerifiCode extends RelativeLayout {
    private EditText verifi_code_content;
    private TextView verifi_code_click;
    /**
     * Countdown text pattern; %d receives the whole seconds remaining.
     */
    private String formatFlag = "请等待%d秒再次获取";
    /**
     * Countdown length in milliseconds, 90000 ms being 90 seconds.
     */
    private int timeOut = 90000;

    /**
     * Built once in the constructor; each start() restarts it from the full length.
     */
    private MyCount mc;

    public void setOnVerClickListener(OnVerClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnVerClickListener onClickListener;
    /**
     * Re-enables the label whenever any message reaches this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            verifi_code_click.setEnabled(true);
        }
    };

    /**
     * The other two constructors chain here, so this is the only place the views are built and the
     * timer created.
     */
    public VerifiCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.define_verifi_code_item, null);
        verifi_code_content = (EditText) view.findViewById(R.id.verifi_code_content);
        verifi_code_click = (TextView) view.findViewById(R.id.verifi_code_click);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // The tap is only forwarded; it neither requests a code nor disables the label by itself.
        verifi_code_click.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        // Ticks every 1000 ms, so the label text updates once per second.
        mc = new MyCount(timeOut, 1000);
    }

    public VerifiCode(Context context) {
        this(context, null);
    }

    public VerifiCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setVerifiCode(final String code) {
        verifi_code_content.setText(code);
    }

    public String getVerifiCode() {
        return verifi_code_content.getText().toString();
    }

    public boolean isEmpty() {
        // True for a blank field, so callers can check for input before reading getVerifiCode.
        return TextUtils.isEmpty(verifi_code_content.getText().toString());
    }

    public void accountRequestVerifyCodeGet(String phonenumber) {
        // A null or empty number only shows a warning toast; no timer starts and no request is
        // sent.
        if (TextUtils.isEmpty(phonenumber)) {
            Utils.showToast(getContext(), R.string.warning_phone);
        } else {
            // Disabled before the request so repeated taps cannot trigger more sends; it stays
            // disabled until the countdown finishes, even when the request fails.
            verifi_code_click.setEnabled(false);
            mc.start();
            // Uri.encode escapes the number for the query string, so "+86 123" is sent as
            // "%2B86%20123".
            RequestManager.getParseClass("/account/request-verify-code?phonenumber=" + Uri.encode(phonenumber),
                    "verify-code", new ResponseClassListener() {
                        @Override
                        public void onResult(JsonElement dataBean) {
                            super.onResult(dataBean);
                            Utils.showToast(VerifiCode.this.getContext(), "发送成功");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                            // Shows the server's error message as is; the timer keeps running.
                            Utils.showToast(VerifiCode.this.getContext(), errorMsg);
                        }
                    });
        }
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Restores the label to its idle text and makes it tappable again once the full
            // countdown has elapsed.
            verifi_code_click.setEnabled(true);
            verifi_code_click.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45700 ms left shows 45 seconds.
            verifi_code_click.setText(String.format(formatFlag, millisUntilFinished / 1000));
        }
    }

    public interface OnVerClickListener {
        public void onClick(View v);
    }

}
