/*
 * Checks whether this process holds the given permissions, using the application context when one
 * is available instead of the passed context.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检测
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 是否缺少任一权限
     */
    public boolean lacksPermissions(String... permissions) {
        // A null array counts as nothing missing; an empty array also returns false.
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Each permission is checked against this process's pid and uid, and the loop stops at
            // the first one not granted.
            if (mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
