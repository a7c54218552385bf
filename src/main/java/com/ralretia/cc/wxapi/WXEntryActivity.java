/*
 * WeChat callback screen: forwards each response to the SDK's handler when present, logs when
 * errCode is 0, then always closes itself.
 */
package com.ralretia.cc.wxapi;

import com.ralretia.cc.utils.AppLog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * 微信回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (mWxHandler != null) {
            mWxHandler.getWXEventHandler().onResp(baseResp);
        }
        if (baseResp.errCode == 0) {
            AppLog.e("成功");
        }
        finish();
    }

}
