/*
 * Turns lists of Android permission names into readable text for the missing-permission dialog,
 * whose prefix, suffix and button label are held in public static fields. getPermissionNames maps
 * each permission through getPermissionName. It merges duplicate labels in a LinkedHashSet that
 * keeps first-seen order, and joins them with the Chinese enumeration comma.
 */
package com.valtavo.msdk.util.permission;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限名称与提示文字
 */
public class PermissionUtils {

    /**
     * These texts are public and not final, so other code can replace them before a dialog is
     * built.
     */
    public static String PermissionTipPrefix = "当前应用缺少必要权限（";
    public static String PermissionTipSuffix = "），请点击“去设置”，在“权限”中打开所需权限后返回。";
    public static String PermissionDialogPositiveButton = "去设置";

    private static final PermissionUtils INSTANCE = new PermissionUtils();

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 权限的中文名，同组权限只列一次，以“、”连接
     */
    public String getPermissionNames(List<String> permissions) {
        // Example: [CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE] maps to 相机, 存储, 存储, and
        // the set reduces this to 相机、存储.
        Set<String> names = new LinkedHashSet<>();
        // A null or empty list gives an empty string.
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(getPermissionName(permission));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * Permissions in the same group share a label, e.g. READ_PHONE_STATE and CALL_PHONE both give
     * 电话. Any other name is cut after its last dot, so android.permission.BLUETOOTH gives
     * BLUETOOTH. A name without a dot is returned whole, because lastIndexOf returns -1. A null
     * name gives an empty string.
     */
    private String getPermissionName(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                || Manifest.permission.CALL_PHONE.equals(permission)) {
            return "电话";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return "麦克风";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return "位置";
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            return "通讯录";
        }
        // 未知权限显示其短名
        return permission == null ? "" : permission.substring(permission.lastIndexOf('.') + 1);
    }
}
