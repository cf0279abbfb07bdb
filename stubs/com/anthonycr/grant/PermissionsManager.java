package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the permission helper library (not served on Maven Central): asks the system for the
 * permissions not granted yet that the manifest declares, and answers each action once all are known.
 */
public class PermissionsManager {
    private static final PermissionsManager instance = new PermissionsManager();
    private final Map<PermissionsResultAction, List<String>> pending = new HashMap<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> declared;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            declared = new ArrayList<>();
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (declared.contains(permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (Map.Entry<PermissionsResultAction, List<String>> entry : new ArrayList<>(pending.entrySet())) {
            List<String> missing = entry.getValue();
            for (int i = 0; i < permissions.length; i++) {
                if (missing.contains(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
                    pending.remove(entry.getKey());
                    entry.getKey().onDenied(permissions[i]);
                    break;
                }
                missing.remove(permissions[i]);
            }
            if (missing.isEmpty() && pending.remove(entry.getKey()) != null) {
                entry.getKey().onGranted();
            }
        }
    }
}
