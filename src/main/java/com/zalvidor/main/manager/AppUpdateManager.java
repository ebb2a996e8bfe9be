/*
 * Downloads an app package over HTTP on a new thread and streams it into a PackageInstaller
 * session, then commits that session for installation. The install status comes back as an
 * in-package "upgradeAppStatus" broadcast. Success and HTTP failures are logged, and IOExceptions
 * are logged and swallowed.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.bellebex.commonlib.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateManager {
    private static final AppUpdateManager instance = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return instance;
    }

    public void updateApp(final Activity activity, final String url, final int size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(activity, url);
            }
        }).start();
    }

    private void download(Activity activity, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Any status other than 200, including redirects, returns before a session is created,
            // so nothing is left open.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.print("updateApp failed: HTTP " + code);
                return;
            }
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = session.openWrite("update.apk", 0, connection.getContentLengthLong())) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies the body in 8 KB chunks until read signals end of stream with -1.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // fsync forces the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }
            Intent status = new Intent("upgradeAppStatus").setPackage(activity.getPackageName());
            // Using the session id as the request code keeps PendingIntents from different updates
            // distinct. FLAG_MUTABLE lets the installer add its status extras to the broadcast.
            session.commit(PendingIntent.getBroadcast(activity, sessionId, status,
                    PendingIntent.FLAG_MUTABLE).getIntentSender());
            session.close();
            LogUtil.print("updateApp committed session " + sessionId);
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
        }
    }
}
