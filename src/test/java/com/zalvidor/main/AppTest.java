/*
 * Robolectric tests that drive the app end to end. They start the hall and game activities, send
 * Dart channel calls and route WeChat replies through the SDK's own send path. Outcomes are
 * checked through log lines, started intents, installer sessions and static fields. started
 * collects every activity controller so each is torn down after the test, and the first dart call
 * creates hall. Most assertions expect exactly one matching log line.
 */
package com.zalvidor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.commonlib.event.PayEvent;
import com.bellebex.commonlib.utils.NavigationBar;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.services.STService;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.AndroidToFlutterMethodCall;
import com.zalvidor.main.wxapi.WXEntryActivity;
import com.zalvidor.sdklib.bangcle.BangcleDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * destroyActivities pauses, stops and destroys each of these after every test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Created lazily by dart, with four permissions granted first; the first test instead answers
     * the request by hand.
     */
    private STMainActivity hall;

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and the idle afterwards runs whatever they posted.
        started.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        return type.cast(started.get(started.size() - 1).get());
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs every task due now on the main looper; tasks delayed into the future stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long logged(String tag, String text) {
        // Matching is by substring, so "finishPay" also counts "finishPay 10".
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static void awaitLog(String tag, String text) throws InterruptedException {
        // Polls up to about 5 s (100 × 50 ms) for work done on background threads.
        for (int i = 0; i < 100 && logged(tag, text) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(text, 1, logged(tag, text));
    }

    /**
     * Injects the call into the engine as if it came from Dart, idles so the handlers and
     * broadcasts run, and returns the next started activity, or null.
     */
    private Intent dart(String method, Object arguments) {
        if (hall == null) {
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
            hall = start(STMainActivity.class, null);
        }
        hall.getFlutterEngine().getDartExecutor().callFromDart(AndroidToFlutterMethodCall.CHANNEL, method, arguments);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private STGameActivity startGame(boolean allKeys) {
        // Without allKeys, the launch JSON holds only soPath.
        String keys = allKeys ? ",\"wxAppId\":\"wx01\",\"agentId\":\"7\",\"userInfo\":\"u9\",\"stPoint\":\"12\"" : "";
        return start(STGameActivity.class, new Intent("com.zalvidor.main.subprocess.STGameActivity").putExtra("jsonData",
                "{\"soPath\":\"" + new File("target/libgame.so").getAbsolutePath() + "\"" + keys + "}"));
    }

    /**
     * The SDK's send path starts an activity. That intent, with the token extra added, then
     * launches WXEntryActivity, just as WeChat would.
     */
    private void wechatAnswers(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        start(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
    }

    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm makes the app see WeChat as installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void hallStartsAndStartsSdksOnceThePermissionsAreAnswered() {
        UmengDelegate.appKey = null;
        hall = start(STMainActivity.class, null);
        var request = shadowOf(hall).getLastRequestedPermission();
        assertNull(UmengDelegate.appKey);
        hall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        idle();
        assertEquals("5f92a60d30f8d669e6f9c24c", UmengDelegate.appKey);
        assertNotEquals("", BangcleDelegate.getInstance().getData());
    }

    @Test
    public void jumpToGameStartsTheGameActivity() {
        Intent intent = dart("jumpToGame", Map.of("jsonData", "{}"));
        assertEquals("{}", intent.getStringExtra("jsonData"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Resolving the intent checks that the manifest maps it to STGameActivity.
        assertEquals(STGameActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void umengRegSignsTheUserIn() {
        dart("umengReg", Map.of("userId", "user42"));
        assertEquals(1, logged("umeng", "signIn user42"));
    }

    @Test
    public void wxShareSendsEachTypeToWechatOnlyWhenInstalled() throws Exception {
        dart("initWechat", "wx01");
        String text = "{\"type\":1,\"sceneType\":0,\"text\":\"hi\"}";
        assertNull(dart("wxShare", text));
        installWechat();
        assertEquals("hi", dart("wxShare", text).getStringExtra("_wxtextobject_text"));
        Intent page = dart("wxShare", "{\"type\":0,\"sceneType\":1,\"url\":\"https://a.b\",\"title\":\"t\",\"desc\":\"d\"}");
        assertEquals("https://a.b", page.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull(page.getByteArrayExtra("_wxobject_thumbdata"));
        File image = new File(app.getCacheDir(), "capture.png");
        // A real file is written so the shared path points at existing content.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        assertEquals(image.getPath(), dart("wxShare", "{\"type\":2,\"sceneType\":0,\"path\":\"" + image + "\"}")
                .getStringExtra("_wximageobject_imagePath"));
    }

    @Test
    public void wechatLoginAnswerReachesDart() {
        dart("initWechat", "wx01");
        installWechat();
        assertEquals("snsapi_userinfo", dart("wechatLogin", null).getStringExtra("_wxapi_sendauth_req_scope"));
        // The default errCode of 0 plus code auth7 must reach Dart exactly once.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth7";
        wechatAnswers(resp);
        assertEquals(1, logged("dart", "WechatLoginCallBack {code=0, authCode=auth7}"));
    }

    @Test
    public void umengOneKeyLoginTokenReachesDart() {
        // The string argument names the Dart callback that receives the token.
        dart("umengOneKeyLogin", "onLogin");
        assertEquals(1, logged("dart", "onLogin {appkey=5f92a60d30f8d669e6f9c24c, token="));
    }

    private void upgradeApp(int status, String log) throws Exception {
        // Port 0 picks a free port. The server answers four bytes with the given status, and the
        // wait covers the download thread's log line.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, 4);
            exchange.getResponseBody().write(new byte[]{'P', 'K', 3, 4});
            exchange.close();
        });
        server.start();
        dart("upgradeApp", Map.of("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk", "version", 7));
        awaitLog("bellebex", log);
        server.stop(0);
    }

    @Test
    public void upgradeAppDownloadsIntoACommittedInstallSession() throws Exception {
        upgradeApp(200, "updateApp committed");
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void upgradeAppHttpErrorInstallsNothing() throws Exception {
        upgradeApp(404, "updateApp failed: HTTP 404");
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void gameStartsWithItsLibraryAndAccountAndWithoutAKey() {
        startGame(true);
        assertEquals("u9", PlatformSDK.accountInfo);
        assertEquals("12", PlatformSDK.stPoint);
        PlatformSDK.onWeChatShare(false);
        assertEquals(1, logged("game", "onWeChatShare 0"));
        assertFalse(startGame(false).isFinishing());
        assertEquals(1, logged("bellebex", "No value for wxAppId"));
    }

    @Test
    public void wechatAnswersReachTheGame() {
        startGame(true);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code5";
        wechatAnswers(auth);
        assertEquals(1, logged("game", "onWechatAuthResult 0 code5"));
        wechatAnswers(new SendMessageToWX.Resp());
        assertEquals(1, logged("game", "onWeChatShare 1"));
        PayResp pay = new PayResp();
        pay.prepayId = "prepay1";
        wechatAnswers(pay);
        pay.errCode = -2;
        wechatAnswers(pay);
        assertEquals(1, logged("game", "onPayResult 0 prepay1"));
        assertEquals(1, logged("game", "onPayResult -2 prepay1"));
        assertEquals(1, logged("umeng", "finishPay 10"));
    }

    @Test
    public void payEventFinishesPayByChannel() {
        startGame(true);
        EventBus.getDefault().post(new PayEvent(1, true, "ok1"));
        EventBus.getDefault().post(new PayEvent(2, true, "ok2"));
        EventBus.getDefault().post(new PayEvent(2, false, "failed"));
        assertEquals(1, logged("umeng", "finishPay 10"));
        assertEquals(1, logged("umeng", "finishPay 9"));
        assertEquals(1, logged("game", "onPayResult 1 ok1"));
        assertEquals(1, logged("game", "onPayResult 0 failed"));
    }

    @Test
    public void payActivityResultSuccessFinishesPay() {
        STGameActivity game = startGame(true);
        Intent pay = new Intent("pay");
        game.startActivityForResult(pay, 1);
        // Only a resultCode of "success" reports finishPay.
        shadowOf(game).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        assertEquals(0, logged("umeng", "finishPay"));
        game.startActivityForResult(pay, 1);
        shadowOf(game).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals(1, logged("umeng", "finishPay 9"));
    }

    @Test
    public void batteryBroadcastSetsTheLevel() {
        startGame(true);
        // Level 30 on scale 60 must give 50.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
        idle();
        assertEquals(50, PlatformSDK.batteryLevel);
    }

    @Test
    public void bangcleHeartBeatReachesTheGameUnlessDropped() throws Exception {
        BangcleDelegate.getInstance().onCreate();
        BangcleDelegate.getInstance().init(app);
        idle();
        // Binding STService returns its real binder directly, so the AIDL reads stay in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, STService.class),
                Robolectric.buildService(STService.class).create().get().onBind(null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        PlatformSDK.dropBangleData = true;
        startGame(true);
        for (int i = 0; i < 100 && PlatformSDK.dropBangleData; i++) {
            Thread.sleep(50);
        }
        assertEquals("", BangcleDelegate.getInstance().getData());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        startGame(true);
        awaitLog("game", "onBancleHeartBeat 2 ");
        assertEquals(1, logged("game", " com.zalvidor.main|"));
        destroyActivities();
        // Clearing the list stops @After from destroying the activities again.
        started.clear();
        Thread.sleep(500);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")));
    }

    @Test
    public void navigationBarHidesTheSystemBars() {
        STGameActivity game = startGame(true);
        View decor = game.getWindow().getDecorView();
        // 5894 must be restored after a volume-down key and after any visibility change.
        assertEquals(5894, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        new NavigationBar(game).onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(5894, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        idle();
        assertEquals(5894, decor.getSystemUiVisibility());
    }
}
