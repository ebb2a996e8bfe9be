/*
 * Hosts the Flutter front end and bridges it to native features. Broadcasts from the Flutter side
 * are routed by action to the game launch, Umeng, app upgrade and WeChat helpers, and results go
 * back to Dart through AndroidToFlutterMethodCall. onCreate builds the engine and bridge,
 * registers two receivers and starts a permission request. finishRequestPermission runs once
 * permissions are settled and initialises Bangcle, Umeng and one-key login. The WeChat delegate is
 * created lazily by initWechat, and the WeChat auth callback needs it to exist.
 */
package com.zalvidor.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.bellebex.commonlib.manager.STPermissionManager;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.NavigationBar;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.main.R;
import com.zalvidor.main.flutter.AndroidToFlutterMethodCall;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.main.manager.AppUpdateManager;
import com.zalvidor.sdklib.bangcle.BangcleDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.umeng.UmengOneKeyLogin;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class STMainActivity extends FlutterActivity {
    private NavigationBar navigationBar;//隐藏虚拟键
    private WechatDelegate wechatDelegate;
    private AndroidToFlutterMethodCall androidToFlutterMethodCall;
    private WechatReceiver wxReceiver;
    private UmengOneKeyLogin umengOneKeyLogin;

    private FlutterToGameReceiver flutterReceiver;
    private STPermissionManager permissionManager;

    /**
     * True only between starting a permission request and its finish callback; it gates whether
     * permission results are forwarded.
     */
    private boolean inRequestPermission = false;

    static {
        // Loaded when the class is initialised, before any instance's onCreate.
        System.loadLibrary("stutils");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The engine built here gets the generated plugins. The bridge below binds to
        // getFlutterEngine(), and requireNonNull throws if the activity has no engine.
        GeneratedPluginRegistrant.registerWith(FlutterUtil.buildFlutterEngine(this));
        androidToFlutterMethodCall = AndroidToFlutterMethodCall.
                registerWith(this, Objects.requireNonNull(getFlutterEngine()).getDartExecutor());

        navigationBar = new NavigationBar(this);
        //receiver
        flutterReceiver = new FlutterToGameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jumpToGame");
        filter.addAction("umengReg");
        filter.addAction("upgradeApp");
        filter.addAction("wxShare");
        filter.addAction("umengOneKeyLogin");
        filter.addAction("umengLoginCallBack");
        filter.addAction("initWechat");
        filter.addAction("wechatLogin");
        // Both receivers go through registerAppReceiver, so on Android 13 and later neither
        // accepts broadcasts from other apps.
        registerAppReceiver(flutterReceiver, filter);

        IntentFilter wxFilter = new IntentFilter();
        wxFilter.addAction("com.zalvidor.bellebex.wechat.auth");
        wxFilter.addAction("com.zalvidor.bellebex.wechat.share");
        wxFilter.addAction("com.zalvidor.bellebex.wechat.pay");
        wxReceiver = new WechatReceiver();
        registerAppReceiver(wxReceiver, wxFilter);

        permissionManager = new STPermissionManager(this, new STPermissionManager.OnFinishRequestListener() {
            @Override
            public void onFinish() {
                finishRequestPermission();
            }
        });
        // Both paths end in finishRequestPermission: at once when nothing needs asking, otherwise
        // through the manager's onFinish callback.
        if (permissionManager.hasPermissionsToApply()) {
            inRequestPermission = true;
            permissionManager.requestPermissions();
        } else {
            finishRequestPermission();
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Clears the gate first, so later permission results are no longer forwarded. Until this runs,
     * umengOneKeyLogin is null and umengLogin does nothing.
     */
    private void finishRequestPermission() {
        inRequestPermission = false;
        BangcleDelegate.getInstance().onCreate();

        BangcleDelegate.getInstance().init(this);
        UmengDelegate.init(this);
        umengOneKeyLogin = new UmengOneKeyLogin(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so each unregister here has a
        // matching registration.
        super.onDestroy();
        unregisterReceiver(flutterReceiver);
        unregisterReceiver(wxReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.print("STMainActivity onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only while this activity's own request is pending.
        if(inRequestPermission) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.print("STMainActivity onPause");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        navigationBar.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds the action from the process name plus ".subprocess.STGameActivity"; for a process
     * named "a.b" the intent targets "a.b.subprocess.STGameActivity". The raw JSON travels in the
     * "jsonData" extra, which STGameActivity parses, with FLAG_ACTIVITY_NEW_TASK set.
     */
    private void jumpToGame(String jsonData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String packageName = getApplicationContext().getApplicationInfo().processName;
                LogUtil.print("gameActivity = " + packageName + ".subprocess.STGameActivity");
                Intent intent = new Intent(packageName + ".subprocess.STGameActivity");
                intent.putExtra("jsonData", jsonData);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void umengReg(final String userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengDelegate.reg(STMainActivity.this, userId);
            }
        });
    }

    private void upgradeApp(final String url, final int size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUpdateManager.getInstance().updateApp(STMainActivity.this, url, size);
            }
        });
    }

    /**
     * Only the first call takes effect, and later calls, even with a different appId, keep the
     * existing delegate. The first call also sets WechatUtil.appId and hands the delegate to the
     * Flutter bridge.
     */
    private void initWechat(String appId) {
        if (wechatDelegate == null) {
            wechatDelegate = new WechatDelegate();
            wechatDelegate.init(this, appId);
            WechatUtil.appId = appId;
            androidToFlutterMethodCall.setWechatDelegate(wechatDelegate);
        }
    }

    /**
     * Type 0 shares a webpage with the bundled wxshare drawable, type 1 shares plain text and type
     * 2 shares the image at "path"; other types share nothing. A delegate is created from
     * "wxAppId" if none exists, and nothing is shared when WeChat is not installed. Missing keys
     * or bad JSON are caught and logged.
     */
    private void wxShare(String json) {
        try {
            LogUtil.print(json);
            JSONObject obj = new JSONObject(json);
            int type = obj.getInt("type");
            int sceneType = obj.getInt("sceneType");
            if (wechatDelegate == null) {
                initWechat(obj.getString("wxAppId"));
            }

            if (!wechatDelegate.isWXAppInstalled()) {
                return;
            }

            if (type == 0) {
                String url = obj.getString("url");
                String title = obj.getString("title");
                String descrip = obj.getString("desc");
                wechatDelegate.shareWebpage(sceneType, url, title, descrip, R.drawable.wxshare);

            } else if (type == 1) {
                String text = obj.getString("text");
                wechatDelegate.shareText(sceneType, text);

            } else if (type == 2) {
                String capturePath = obj.getString("path");
                wechatDelegate.shareCapture(sceneType, capturePath);
            }
        } catch (Exception e) {
            LogUtil.print(e.toString());
        }
    }

    /**
     * Relies on wechatDelegate having been set by initWechat. The parsed code is turned back into
     * a string and sent to Dart with the auth code as WechatLoginCallBack; a missing or
     * non-numeric code throws before anything is sent.
     */
    public void wechatAuthLogin(Bundle bundle) {
        Map<String, String> result = wechatDelegate.onAuthResponse(bundle);
        int code = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String authCode = result.get("auth");
        Map<String, String> map = new HashMap<>(2);
        map.put("code", String.valueOf(code));
        map.put("authCode", authCode);
        androidToFlutterMethodCall.invokeMethod("WechatLoginCallBack", map);
    }

    /**
     * Stores the Dart callback name in the login helper before requesting a token with 5000.
     * Before permissions finish, the helper is null and the request is dropped.
     */
    private void umengLogin(String callBackFunctionName) {
        if (umengOneKeyLogin != null) {
            umengOneKeyLogin.setCallBackFunctionName(callBackFunctionName);
            umengOneKeyLogin.getLoginToken(5000);
        }
    }

    /**
     * Sends the token and app key to the Dart method named by the broadcast. The map key is
     * "appkey" in lower case even though the extra is "appKey".
     */
    private void umengOneKeyLoginCallBack(String token, String appKey, String functionName) {
        if (androidToFlutterMethodCall != null) {
            Map<String, String> map = new HashMap<>(2);
            map.put("token", token);
            map.put("appkey", appKey);
            androidToFlutterMethodCall.invokeMethod(functionName, map);
        }
    }

    class FlutterToGameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.print("action = " + action);
            // Only actions admitted by the filter in onCreate arrive here, and any action without
            // a case falls to default.
            switch (action) {
                case "jumpToGame":
                    jumpToGame(intent.getStringExtra("jsonData"));
                    break;
                case "umengReg":
                    umengReg(intent.getStringExtra("userId"));
                    break;
                case "upgradeApp":
                    // The "version" extra, or 0 when it is absent, is what upgradeApp receives as
                    // its size argument.
                    upgradeApp(intent.getStringExtra("url"), intent.getIntExtra("version", 0));
                    break;
                case "wxShare":
                    wxShare(intent.getStringExtra("data"));
                    break;

                case "umengOneKeyLogin":
                    umengLogin(intent.getStringExtra("data"));
                    break;
                case "umengLoginCallBack":
                    umengOneKeyLoginCallBack(intent.getStringExtra("token"), intent.getStringExtra("appKey"),
                            intent.getStringExtra("functionName"));
                    break;
                case "initWechat":
                    initWechat(intent.getStringExtra("data"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the game activity's receiver, only auth broadcasts act here; pay and share broadcasts
     * are just logged.
     */
    private class WechatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            String action = intent.getAction();
            LogUtil.print("WechatReceiver  action = " + action);
            if ("com.zalvidor.bellebex.wechat.pay".equals(action)) {
                LogUtil.print("WechatDelegate pay");
            } else if ("com.zalvidor.bellebex.wechat.auth".equals(action)) {
                LogUtil.print("WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            } else if ("com.zalvidor.bellebex.wechat.share".equals(action)) {
                LogUtil.print("wechat share :" + extras.getBoolean("wechat_share"));
            }

        }
    }
}
