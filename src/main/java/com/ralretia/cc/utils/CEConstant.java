package com.ralretia.cc.utils;

import android.app.Activity;
import android.os.Environment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Shared constants and a few mutable static flags. Request codes from 6666 to 6688 each appear
 * once, so a new code should take an unused value to keep results distinguishable.
 */
public class CEConstant {

    public static final String basePath = "http://www.ralretia.cn";

    public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * 返回结果
     */
    public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * 请求二维码code跳转
     */
    public static final int SACN_QC_REQUEST = 6666;
    public static final int ME_LOGIN_REQUEST = 6667;
    public static final int OFFICE_DEPARTMENT_REQUEST = 6668;
    public static final int PHOTOT_REQUEST = 6669;
    public static final int JOIN_COMIPANY_REQUEST = 6670;
    /**
     * 预约类型
     */
    public static final int OPR_MODE = 6671;
    /**
     * 请求二维码跳转成功code
     */
    public static final int SCANNING = IntentIntegrator.REQUEST_CODE;
    public static final int CHAT_MESSAGE = 49376;
    public static final int SETTING_MY_FOCUS = 49375;
    /**
     * 设置我的信息
     */
    public static final int EDIT_MY_INFO = 6684;
    /**
     * 基本信息
     */
    public static final int MANUFACUTRES = 6678;
    /**
     * 上下游
     */
    public static final int HEADCOUNT = 6679;
    /**
     * 品类
     */
    public static final int PRODUCT_TYPE = 6680;
    /**
     * 相对 优势
     */
    public static final int PRODUCT_ADVANTAGE = 6682;
    /**
     * 行业
     */
    public static final int PRODUCT_INDUSTRY = 6681;
    /**
     * 产地
     */
    public static final int PRODUCT_DISCTRICT = 6683;
    /**
     * 个人信息设置跳转
     */
    public static final int ME_SETTING_REQUEST = 6686;

    public static final String FROM_DIRECTION = "from_direction";
    public static final String FROM_MSG_RELEASE_PERSION_DIRECTION = "msg_release_persion";
    /**
     * 不限 变量定义
     */
    public static final String NO_LIMIT = "不限";

    /**
     * Built once when the class loads. The trailing slash lets callers append a file name
     * directly.
     */
    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/ralretia/photo/";

    public static final String COMPRESS_PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/ralretia/compress_photo/";

    /**
     * 是否已登录
     */
    public static boolean isLogin = false;

    /**
     * 设置状态
     */
    public static boolean prompt_bell = false;
    /**
     * These flags live only in memory, so each process start resets them to the defaults written
     * here.
     */
    public static boolean prompt_vibration = false;
    public static boolean new_msg_remind = true;

    /**
     * 新消息通知
     */
    public static final String BPUSH_NEW_MESG = "com.bpush.message";

    /**
     * 发布人格式
     */
    public static String RELEASE_PEOPLE = "发布人:%s | %s";

    /**
     * 删除状态
     */
    public static final int STATUSES_DELETE = 6687;

    /**
     * 状态更新
     */
    public static final int STATUSES_UPDATE = 6688;

    /**
     * 连接跳转
     */
    public static final int REQUEST_TRANS = 6685;

    /**
     * 判断是否是更新通讯列表
     */
    public static boolean updatePersion = false;

}
