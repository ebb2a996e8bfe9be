/*
 * Finds the permissions this app's own package requests that are not yet granted, and asks for
 * them in one batch. Callers check hasPermissionsToApply, then call requestPermissions, and must
 * forward the activity's onRequestPermissionsResult here. The listener fires when the answer
 * carrying request code 1001 arrives, whatever was granted or denied.
 */
package com.bellebex.commonlib.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.bellebex.commonlib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class STPermissionManager {
    private static final int REQUEST_CODE = 1001;
    private final Activity activity;
    private final OnFinishRequestListener listener;

    public interface OnFinishRequestListener {
        void onFinish();
    }

    public STPermissionManager(Activity activity, OnFinishRequestListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The list is rebuilt on every call, so a grant made between calls shrinks it. If the package
     * lookup fails, it comes back empty.
     */
    private List<String> permissionsToApply() {
        List<String> result = new ArrayList<>();
        try {
            for (String permission : activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printExceptionInfo(e);
        }
        return result;
    }

    public boolean hasPermissionsToApply() {
        return !permissionsToApply().isEmpty();
    }

    public void requestPermissions() {
        activity.requestPermissions(permissionsToApply().toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code belong to other requesters and must not fire the
        // listener.
        if (requestCode == REQUEST_CODE) {
            listener.onFinish();
        }
    }
}
