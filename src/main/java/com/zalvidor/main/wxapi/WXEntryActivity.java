/*
 * Activity that WeChat opens to deliver replies. It passes its launch intent to the WeChat SDK,
 * then finishes immediately. Auth, pay and share replies are rebroadcast inside the app under
 * separate actions, with the reply's fields as extras.
 */
package com.zalvidor.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.commonlib.utils.WechatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh API object is built from WechatUtil.appId on every launch.
        WXAPIFactory.createWXAPI(this, WechatUtil.appId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent();
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.setAction("com.zalvidor.bellebex.wechat.auth");
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            intent.setAction("com.zalvidor.bellebex.wechat.pay");
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            intent.setAction("com.zalvidor.bellebex.wechat.share");
            // wechat_share is true only when errCode is ERR_OK.
            bundle.putBoolean("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK);
        } else {
            // Reply types other than these three are dropped without a broadcast.
            return;
        }
        sendBroadcast(intent.putExtras(bundle).setPackage(getPackageName()));
    }
}
