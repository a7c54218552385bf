package com.ralretia.cc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralretia.cc.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

/**
 * Wraps the social share SDK for one activity. The constructor registers QQ, QZone and both WeChat
 * handlers, so an instance is ready to share to all four platforms.
 */
public class ShareUtils {
    /*
    *
    * 友盟初始化所需信息
    * */
    public static final String YOUMENT_ID = "YOUR_UMENG_APP_KEY";
    public static final String WINXI_APPID = "YOUR_WEIXIN_APP_ID";
    public static final String WINXI_APPSECERT = "YOUR_WEIXIN_APP_SECRET";
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";
    public static final String QQ_APPSECERT = "YOUR_QQ_APP_KEY";
    public Activity activity;

    /**
     * Content set by the set*Share methods is stored on this controller and picked up by the next
     * postShare call.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService(CEConstant.DESCRIPTOR);

    public AuthorInterface authorInterface;

    public void setAuthorInterface(AuthorInterface authorInterface) {
        this.authorInterface = authorInterface;
    }

    /**
     * Receives the accounts fetched after a third-party login. Status is the SDK status code, and
     * isAuth tells which path produced the result.
     */
    public interface AuthorInterface {


        void auth(int status, SHARE_MEDIA share_media, boolean isAuth, List<SnsAccount> accountList);
    }

    /**
     * Sends the link through the WeChat SDK directly rather than the share controller. The media
     * and netPhoto arguments are not read, and the thumbnail is always the bundled default image.
     */
    public void performFollow(final SHARE_MEDIA media, String title, String sumary, String shareTargetUrl, String netPhoto) {

        IWXAPI api = WXAPIFactory.createWXAPI(activity, WINXI_APPID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareTargetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = sumary;
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.img_default_share);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current millisecond count, so separate calls
        // normally get distinct tags.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // 微信收藏场景
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        api.sendReq(req);
    }

    public ShareUtils(Activity activity) {
        this.activity = activity;

        addQQQZonePlatform();

        addWXPlatform();

    }

    private String buildTransaction(final String type) {

        // A null prefix yields the bare millisecond count. Two calls within the same millisecond
        // produce the same tag.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * @param share_media
     * @param title
     * @param sumary
     * @param shareTargetUrl
     */
    public void performShare(SHARE_MEDIA share_media, String title, String sumary, String shareTargetUrl) {
        // An empty photo makes each setter fall back to the bundled image. For any other platform
        // no content is set here, and the post uses whatever the controller already holds.
        if (share_media == SHARE_MEDIA.WEIXIN) {
            setWixinShare(title, sumary, shareTargetUrl, "");
        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            setWixinCircle(title, sumary, shareTargetUrl, "");
        } else if (share_media == SHARE_MEDIA.QQ) {
            setQQShare(title, sumary, shareTargetUrl, "");
        } else if (share_media == SHARE_MEDIA.QZONE) {
            setQzoneShare(title, sumary, shareTargetUrl, "");
        }

        // The outcome is reported only as a toast with the platform name, and callers receive no
        // callback.
        mController.postShare(activity, share_media, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }


            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = platform.toString();
                if (eCode == StatusCode.ST_CODE_SUCCESSED) {
                    showText += "平台分享成功";
                } else {
                    showText += "平台分享失败";
                }
                Utils.showToast(activity, showText);
            }
        });
    }


    /**
     * @param sumary         第三方分享需要的摘要
     * @param netPhoto       第三方分享需要的图片
     * @param title          第三方分享标题
     * @param shareTargetUrl 第三方分享的网页连接
     */
    public void performShare(SHARE_MEDIA media, String title, String sumary, String shareTargetUrl, String netPhoto) {

        // Same dispatch as the four-argument form but with the caller's image. A null or empty
        // netPhoto still falls back to the bundled image.
        if (media == SHARE_MEDIA.WEIXIN) {
            setWixinShare(title, sumary, shareTargetUrl, netPhoto);
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            setWixinCircle(title, sumary, shareTargetUrl, netPhoto);
        } else if (media == SHARE_MEDIA.QQ) {
            setQQShare(title, sumary, shareTargetUrl, netPhoto);
        } else if (media == SHARE_MEDIA.QZONE) {
            setQzoneShare(title, sumary, shareTargetUrl, netPhoto);
        }

        mController.postShare(activity, media, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }


            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = platform.toString();
                if (eCode == StatusCode.ST_CODE_SUCCESSED) {
                    showText += "平台分享成功";
                } else {
                    showText += "平台分享失败";
                }
                Utils.showToast(activity, showText);
            }
        });
    }

    /**
     * @param title      第三方分享的标题
     * @param sumary     第三方分享的摘要
     * @param url        第三方分享的连接
     * @param netPhotoId 第三方分享图片的地址
     */
    public void setQQShare(String title, String sumary, String url, String netPhotoId) {

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(sumary);
        qqShareContent.setTitle(title);
        qqShareContent.setTargetUrl(url);
        // TextUtils.isEmpty treats null and "" alike, so either one selects the bundled image
        // instead of a remote one.
        if (!TextUtils.isEmpty(netPhotoId)) {
            qqShareContent.setShareImage(new UMImage(activity, netPhotoId));
        } else {
            qqShareContent.setShareImage(new UMImage(activity, R.mipmap.img_default_share));
        }
        mController.setShareMedia(qqShareContent);


    }


    /**
     * @param title      第三方分享的标题
     * @param sumary     第三方分享的摘要
     * @param url        第三方分享的连接
     * @param netPhotoId 第三方分享图片的地址
     */
    public void setQzoneShare(String title, String sumary, String url, String netPhotoId) {

        // 设置QQ空间分享内容
        QZoneShareContent qzoeContent = new QZoneShareContent();
        qzoeContent.setShareContent(sumary);
        qzoeContent.setTargetUrl(url);
        qzoeContent.setTitle(title);
        if (!TextUtils.isEmpty(netPhotoId)) {
            qzoeContent.setShareImage(new UMImage(activity, netPhotoId));
        } else {
            qzoeContent.setShareImage(new UMImage(activity, R.mipmap.img_default_share));
        }
        mController.setShareMedia(qzoeContent);


    }

    /**
     * @param title      第三方分享的标题
     * @param sumary     第三方分享的摘要
     * @param url        第三方分享的连接
     * @param netPhotoId 第三方分享图片的地址
     */
    public void setWixinCircle(String title, String sumary, String url, String netPhotoId) {

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);

        if (!TextUtils.isEmpty(netPhotoId)) {
            circleMedia.setShareImage(new UMImage(activity, netPhotoId));
        } else {
            circleMedia.setShareImage(new UMImage(activity, R.mipmap.img_default_share));
        }


        circleMedia.setTargetUrl(url);
        circleMedia.setShareContent(sumary);
        mController.setShareMedia(circleMedia);

    }

    /**
     * @param title      第三方分享的标题
     * @param sumary     第三方分享的摘要
     * @param url        第三方分享的连接
     * @param netPhotoId 第三方分享图片的地址
     */
    public void setWixinShare(String title, String sumary, String url, String netPhotoId) {

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(sumary);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);

        if (!TextUtils.isEmpty(netPhotoId)) {
            weixinContent.setShareImage(new UMImage(activity, netPhotoId));
        } else {
            weixinContent.setShareImage(new UMImage(activity, R.mipmap.img_default_share));
        }

        mController.setShareMedia(weixinContent);
    }

    public void thirdLogin(final SHARE_MEDIA share_media) {
        // A separate controller keyed "com.umeng.login" keeps login apart from the sharing
        // controller. This local shadows the field of the same name.
        final UMSocialService mController = UMServiceFactory
                .getUMSocialService("com.umeng.login");

        boolean isAuth = false;
        if (!isAuth) {
            mController.doOauthVerify(activity, share_media,
                    new SocializeListeners.UMAuthListener() {

                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                            Utils.showToast(activity, "授权开始" + platform);
                        }

                        @Override
                        public void onError(SocializeException e,
                                            SHARE_MEDIA platform) {
                            Utils.showToast(activity, "授权错误");
                        }

                        @Override
                        public void onComplete(Bundle value, SHARE_MEDIA platform) {
                            // Once authorisation completes, the profile is fetched, and on this
                            // path the listener always receives isAuth false.
                            Utils.showToast(activity, "授权完成" + platform);
                            // 获取用户帐号资料
                            mController.getUserInfo(activity,
                                    new SocializeListeners.FetchUserListener() {
                                        @Override
                                        public void onStart() {
                                            Utils.showToast(activity, "开始获取用户信息");
                                        }

                                        @Override
                                        public void onComplete(int status, SocializeUser socializeUser) {
                                            // A failed status or a null user is dropped without
                                            // notice. The listener is read only when the result
                                            // arrives, so it may be set after thirdLogin is
                                            // called.
                                            if (status == StatusCode.ST_CODE_SUCCESSED && socializeUser != null) {
                                                if (authorInterface != null)
                                                    authorInterface.auth(status, share_media, false, socializeUser.mAccounts);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                            Utils.showToast(activity, "授权取消");
                        }
                    });
        } else {
            mController.getUserInfo(activity, new SocializeListeners.FetchUserListener() {
                @Override
                public void onStart() {

                    Utils.showToast(activity, "开始获取用户信息");
                }

                @Override
                public void onComplete(int status, SocializeUser socializeUser) {
                    AppLog.e("status: " + status);
                    if (status == StatusCode.ST_CODE_SUCCESSED && socializeUser != null) {
                        if (authorInterface != null)
                            authorInterface.auth(status, share_media, true, socializeUser.mAccounts);
                    }
                }
            });
        }
    }

    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {
        // 注意：在微信授权的时候，必须传递appSecret

        String appId = WINXI_APPID;
        String appSecret = WINXI_APPSECERT;
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId, appSecret);
        // Uses the same app id and secret as the plain WeChat handler. Only this flag makes the
        // second handler the Moments target.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 添加QQ与QQ空间平台支持
     */
    private void addQQQZonePlatform() {
        String appId = QQ_APPID;
        String appKey = QQ_APPSECERT;
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
                appKey);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

}
