/*
 * Bottom share sheet that performs no sharing itself. Each tapped option is reported to a
 * ShareInterface as a SHARE_MEDIA value, and then the sheet closes; once the dismiss listener is
 * attached, every close also reports onDismiss. initPopView inflates the layout, bolds the title,
 * wires the seven options to one listener, and shows the window at the bottom. Without a
 * ShareInterface, a tap only closes the sheet.
 */
package com.ralretia.cc.popup;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBasePopup;
import com.ralretia.cc.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享框
 *
 */
public class PopupShareCustomBoard extends CEBasePopup {

    private TextView shareTitle;
    public ShareUtils shareUtils;
    private Activity activity;

    private TextView popup_share_weixin;
    private TextView popup_share_frends_circle;
    private TextView popup_share_qq;
    private TextView popup_share_qq_space;
    private TextView popup_share_qr;
    private TextView popup_share_copy_link;
    private TextView popup_share_picture;
    /**
     * Optional, and every use is null-checked, so it may be set before or after initPopView.
     */
    private ShareInterface shareInterface;

    public void setShareInterface(ShareInterface shareInterface) {
        this.shareInterface = shareInterface;
    }

    public PopupShareCustomBoard(Activity context) {
        this.context = context;
        this.activity = context;
        // ShareUtils is built from the activity in the constructor, before any view exists, and is
        // public for callers to use.
        shareUtils = new ShareUtils(context);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.popup_share_weixin://微信好友
                    if (shareInterface != null) {
                        shareInterface.onShare(SHARE_MEDIA.WEIXIN);
                    }
                    break;
                case R.id.popup_share_qq://QQ好友
                    if (shareInterface != null) {
                        shareInterface.onShare(SHARE_MEDIA.QQ);
                    }
                    break;
                case R.id.popup_share_frends_circle://朋友圈
                    if (shareInterface != null) {
                        shareInterface.onShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    break;
                case R.id.popup_share_qr://二维码
                    if (shareInterface != null) {
                        // The QR code entry is reported as DOUBAN; the ShareInterface
                        // implementation decides what each value triggers.
                        shareInterface.onShare(SHARE_MEDIA.DOUBAN);
                    }
                    break;
                case R.id.popup_share_qq_space://QQ空间
                    if (shareInterface != null) {
                        shareInterface.onShare(SHARE_MEDIA.QZONE);
                    }
                    break;
                case R.id.popup_share_copy_link://复制链接
                    if (shareInterface != null) {
                        // The copy-link entry is reported as TWITTER.
                        shareInterface.onShare(SHARE_MEDIA.TWITTER);
                    }

                    break;
                case R.id.popup_share_picture://图片分享
                    if (shareInterface != null) {
                        // The picture-sharing entry is reported as INSTAGRAM.
                        shareInterface.onShare(SHARE_MEDIA.INSTAGRAM);
                    }
                    break;
            }
            // Runs for every click, and the dismiss listener set in initPopView then reports
            // onDismiss.
            mPopupWindow.dismiss();
        }
    };

    @Override
    public void initPopView(View parentView) {
        super.initPopView(parentView);
        view = LayoutInflater.from(context).inflate(R.layout.popup_share_dynamic_item, null);
        shareTitle = (TextView) view.findViewById(R.id.shareTitle);
        popup_share_weixin = (TextView) view.findViewById(R.id.popup_share_weixin);
        popup_share_frends_circle = (TextView) view.findViewById(R.id.popup_share_frends_circle);
        popup_share_qq = (TextView) view.findViewById(R.id.popup_share_qq);
        popup_share_qq_space = (TextView) view.findViewById(R.id.popup_share_qq_space);
        popup_share_qr = (TextView) view.findViewById(R.id.popup_share_qr);
        popup_share_copy_link = (TextView) view.findViewById(R.id.popup_share_copy_link);
        popup_share_picture = (TextView) view.findViewById(R.id.popup_share_picture);

        // Setting a bold typeface and also fake bold on the paint makes the title render bold even
        // when the font has no bold face.
        shareTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        shareTitle.getPaint().setFakeBoldText(true);

        popup_share_weixin.setOnClickListener(onClickListener);
        popup_share_frends_circle.setOnClickListener(onClickListener);
        popup_share_qq.setOnClickListener(onClickListener);
        popup_share_qq_space.setOnClickListener(onClickListener);
        popup_share_qr.setOnClickListener(onClickListener);
        popup_share_copy_link.setOnClickListener(onClickListener);
        popup_share_picture.setOnClickListener(onClickListener);

        // Any touch handled at the root view closes the sheet; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.dismiss();
                return false;
            }
        });
        initPopWindow(-1, -1, -1);
        // The sheet is shown before the dismiss listener is attached, so onDismiss covers closes
        // from this point on.
        startPop(Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shareInterface != null) {
                    shareInterface.onDismiss();
                }
            }
        });
    }

    /**
     * Implemented by the caller: onShare receives the chosen target, and onDismiss runs when the
     * sheet closes.
     */
    public interface ShareInterface {
        void onDismiss();

        void onShare(SHARE_MEDIA media);
    }
}
