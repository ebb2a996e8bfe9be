/*
 * Hosts the Cocos2d-x game screen. onCreate reads a JSON launch extra and loads native libraries,
 * then wires up battery and WeChat broadcasts, the WeChat and platform SDKs, a bound STService and
 * an EventBus subscription. Payment results arrive three ways (EventBus events, WeChat pay
 * broadcasts and activity results), and each ends in PlatformSDK calls. A daemon timer polls the
 * bound service every 30 seconds and queues any returned data onto the GL thread. onDestroy
 * releases the receivers, binding, timer and subscription that onCreate set up, so the two must
 * stay paired.
 */
package com.zalvidor.game.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bellebex.commonlib.event.PayEvent;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.NavigationBar;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.game.ISTAidlInterface;
import com.zalvidor.game.broadcastReceiver.BatteryReceiver;
import com.zalvidor.game.services.STService;
import com.zalvidor.sdklib.bugly.BuglyDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.wechat.WechatDelegate;
import com.zalvidor.bellebex.PlatformSDK;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STGameActivity extends Cocos2dxActivity {
    public final static boolean LOAD_LOCAL_SO = false;

    private NavigationBar navigationBar;

    private WechatDelegate wechatDelegate;

    private WechatReceiver wxReceiver;

    private BatteryReceiver batteryReceiver;

    private Timer timer;

    /**
     * Null until onServiceConnected runs and again after a disconnect; the timer task checks it
     * before each poll.
     */
    public ISTAidlInterface iRemoteService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogUtil.print("STGameActivity onCreate");

        // These stay empty strings if parsing fails. A failure at one key keeps the values read
        // before it, leaves the later ones empty, and also skips the native loads below.
        String soPath = "", wxAppId = "", channelId = "", userInfo = "", stPoint = "";
        try {
            Intent intent = getIntent();
            String jsonData = intent.getStringExtra("jsonData");
            LogUtil.print(jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            soPath = jsonObject.getString("soPath");
            wxAppId = jsonObject.getString("wxAppId");
            channelId = jsonObject.getString("agentId");
            userInfo = jsonObject.getString("userInfo");
            stPoint = jsonObject.getString("stPoint");

            //切记此处需要先加载依赖库
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
            System.loadLibrary("amr-codec");

            LogUtil.print("load network so");

            //加载库文件
            LogUtil.print("load so path = " + soPath);
            // Loaded by absolute path, unlike the three name-based loads above; a load error lands
            // in the catch below and onCreate carries on.
            System.load(soPath);

        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

        LogUtil.print("STGameActivity pid = " + android.os.Process.myPid());

        navigationBar = new NavigationBar(this);

        // channelId is empty here if the launch JSON lacked "agentId" or failed to parse.
        BuglyDelegate.setAppChannel(this,channelId);
        //启动后注册电池广播监听器
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);

        //get receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvidor.bellebex.wechat.auth");
        filter.addAction("com.zalvidor.bellebex.wechat.share");
        filter.addAction("com.zalvidor.bellebex.wechat.pay");
        wxReceiver = new WechatReceiver();
        // On Android 13 and later this receiver is registered as not exported, so broadcasts from
        // other apps do not reach it; the battery receiver above is registered without this flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter);
        }

        //wechat api
        wechatDelegate = new WechatDelegate();
        wechatDelegate.init(this, wxAppId);
        WechatUtil.appId = wxAppId;

        FMOD.init(this);

        // PlatformSDK shares the same delegate that was initialised just above.
        PlatformSDK.init(this, wechatDelegate);
        PlatformSDK.accountInfo = userInfo;
        PlatformSDK.stPoint = stPoint;

        UmengDelegate.init(this);
        //强制绑定service
		Intent startIntent = new Intent(this, STService.class);
		startIntent.setAction(ISTAidlInterface.class.getName());
		// BIND_AUTO_CREATE creates STService if it is not running; iRemoteService is filled in
		// later and asynchronously by mConnection.
		bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);

        TimerTask timerTask = new BangleTimerTask(this);
        // Passing true makes the timer thread a daemon. With a delay of 0 the first poll runs at
        // once, and if the binding has not completed by then, that poll finds iRemoteService null
        // and does nothing.
        timer = new Timer(true);
        // 延迟0ms后执行，每隔30000ms执行一次task
        timer.schedule(timerTask, 0, 30000);

        // Registration comes last, so payment events reach handlePayResult only after everything
        // above is set up.
        EventBus.getDefault().register(this);
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.print("onServiceConnected()");
			iRemoteService = ISTAidlInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.print("Service has unexpectedly disconnected");
			iRemoteService = null;
		}
	};

	/**
	 * Runs on the main thread. A successful channel 1 payment reports 10 to umengFinishPay and a
	 * successful channel 2 payment reports 9; other channels and failures skip that step. Every
	 * event, successful or not, is then passed to onPayResult as 1 or 0 with its message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePayResult(PayEvent payEvent) {
		LogUtil.print(payEvent.toString());
		if(payEvent.getPayChannel() == 1) {
			if(payEvent.isPayResult()) {
				PlatformSDK.umengFinishPay(10);
			}
		} else if (payEvent.getPayChannel() == 2) {
			if(payEvent.isPayResult()) {
				PlatformSDK.umengFinishPay(9);
			}
		}
		PlatformSDK.onPayResult(payEvent.isPayResult() ? 1  :0,payEvent.getPayMessage());
	}

    @Override
    protected void onDestroy(){
        // FMOD is closed before the base class teardown. After it, the two receivers, the service
        // binding, the timer and the EventBus subscription from onCreate are released.
        FMOD.close();
    	super.onDestroy();
        unregisterReceiver(wxReceiver);
        unregisterReceiver(batteryReceiver);
        unbindService(mConnection);
        timer.cancel();
        if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Treats every resume as a focus gain, so the bars are hidden again whenever the activity
        // comes back.
        navigationBar.onWindowFocusChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        navigationBar.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
	}

    class WechatReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are dropped before the action is even read.
            Bundle extras = intent.getExtras();
            if (extras == null){
                return;
            }
            String action = intent.getAction();
            LogUtil.print("WechatReceiver  action = " + action);
            if("com.zalvidor.bellebex.wechat.pay".equals(action)){
                wechatPayResponse(extras);
            }
            else if("com.zalvidor.bellebex.wechat.auth".equals(action)){
                LogUtil.print("WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            }
            else if("com.zalvidor.bellebex.wechat.share".equals(action)){
                LogUtil.print("wechat share :" + extras.getBoolean("wechat_share"));
                // Only a successful share is forwarded; a false value is logged and goes no
                // further.
                if (extras.getBoolean("wechat_share") == true){
                    PlatformSDK.onWeChatShare(true);
                }
            }

        }
    }

	/**
	 * Converts the WeChat auth bundle through the delegate and forwards the numeric code and auth
	 * string. A missing "code" throws NullPointerException and a non-numeric one throws
	 * NumberFormatException, both out of onReceive.
	 */
	public void wechatAuthLogin(Bundle bundle)
    {
        Map<String, String> result = wechatDelegate.onAuthResponse(bundle);
        int code = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String authCode = result.get("auth");

        PlatformSDK.onWechatAuthResult(code, authCode);
    }

    /**
     * Converts the pay bundle the same way as auth. A "success" of "1" also reports 10 to
     * umengFinishPay, matching channel 1 in handlePayResult, and the code and receipt always go to
     * onPayResult. The map must contain both "code" and "success".
     */
    public void wechatPayResponse(Bundle bundle){
        Map<String, String> result = wechatDelegate.onPayResponse(bundle);
        int code = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String receipt = result.get("receipt");
        String success = result.get("success");
        if(success.equals("1")){
            PlatformSDK.umengFinishPay(10);
        }

        PlatformSDK.onPayResult(code, receipt);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		LogUtil.print("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String  payResult = bundle != null ? bundle.getString("resultCode") : null;

	    // Matches the "resultCode" extra case-insensitively, and a missing bundle or extra counts
	    // as not paid. A success reports 9, the same value as channel 2 in handlePayResult.
	    if (TextUtils.isEmpty(payResult) == false && payResult.equalsIgnoreCase("success") == true) {
			LogUtil.print("wechat pay success");
			PlatformSDK.umengFinishPay(9);
	    } else {
			LogUtil.print("wechat not pay");
	    }
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Carries one polled sample onto the GL thread and passes the byte count alongside the array.
	 */
	private static class BangleHeartBeatRunnable implements Runnable {
        private int seed;
        private byte[] msg;

        BangleHeartBeatRunnable(int seed, byte[] msg) {
            this.seed = seed;
            this.msg = msg;
        }

        @Override
        public void run() {
            PlatformSDK.onBancleHeartBeat(seed, msg.length, msg);
        }
    }

    private class BangleTimerTask extends TimerTask {
        private STGameActivity activity;

        BangleTimerTask(STGameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Any exception from the remote call, JSON parsing or Base64 decoding is caught and
            // logged, so the Timer's thread survives and the next poll still runs; an uncaught
            // exception would end a java.util.Timer thread.
            if (iRemoteService != null) {
                try {
                    String jsonStr = iRemoteService.getData();
                    if (jsonStr != null && !jsonStr.isEmpty()) {
	                    LogUtil.print("iRemoteService get data");
	                    // While PlatformSDK.dropBangleData is set, one non-empty sample is
	                    // discarded and the flag is cleared, so the following sample goes through.
	                    if(PlatformSDK.dropBangleData){
                            PlatformSDK.dropBangleData = false;
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        byte[] msg = Base64.decode(jsonObject.getString("msg"), Base64.DEFAULT);
                        // optInt yields 0 when "time" is absent, whereas a missing "msg" throws
                        // above and skips the sample.
                        int  time = jsonObject.optInt("time");
                        // queueEvent hands the runnable to the GL thread, so the native heartbeat
                        // call runs there and not on the timer thread.
                        activity.getGLSurfaceView().queueEvent(new BangleHeartBeatRunnable(time, msg));
                    }
                } catch (Exception e) {
                    LogUtil.print(e.toString());
                }
            }
        }
    }
}
