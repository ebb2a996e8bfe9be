/*
 * Sends share and login requests to WeChat through one IWXAPI, and turns WeChat's auth and pay
 * replies into string maps. init must run first, because every other method uses the context and
 * API it stores. The share methods build a media message and pass it, with a scene number, to
 * sendMessage. onAuthResponse and onPayResponse rebuild the reply from the bundle that
 * WXEntryActivity broadcasts.
 */
package com.zalvidor.sdklib.wechat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WechatDelegate {
    private Context context;
    private IWXAPI api;

    public void init(Context context, String appId) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void shareWebpage(int scene, String url, String title, String desc, int thumbResId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is decoded from a drawable resource id on every share.
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), thumbResId));
        sendMessage(scene, msg);
    }

    public void shareText(int scene, String text) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        // The text doubles as the message description.
        msg.description = text;
        sendMessage(scene, msg);
    }

    public void shareCapture(int scene, String path) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        sendMessage(scene, new WXMediaMessage(image));
    }

    private void sendMessage(int scene, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state unchanged in the auth reply.
        req.state = "wechat_login";
        api.sendReq(req);
    }

    public Map<String, String> onAuthResponse(Bundle bundle) {
        SendAuth.Resp resp = new SendAuth.Resp(bundle);
        Map<String, String> result = new HashMap<>();
        result.put("code", String.valueOf(resp.errCode));
        result.put("auth", resp.code);
        return result;
    }

    public Map<String, String> onPayResponse(Bundle bundle) {
        PayResp resp = new PayResp(bundle);
        Map<String, String> result = new HashMap<>();
        result.put("code", String.valueOf(resp.errCode));
        // The receipt is the prepay id the payment was started with.
        result.put("receipt", resp.prepayId);
        // Only errCode 0 counts as success: a cancel with -2 gives code "-2" and success "0".
        result.put("success", resp.errCode == 0 ? "1" : "0");
        return result;
    }
}
