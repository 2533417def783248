/*
 * Checks and requests runtime permissions from an activity or fragment and opens the app's system
 * settings; request outcomes reach listeners on the observer from getObserver, not return values.
 */
package com.sollenia.marriage.services.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solsabex.framework.service.BaseService;

public interface PermissionService extends BaseService {

    boolean hasPermission(FragmentActivity activity, String permission);

    void requestPermissions(FragmentActivity activity, String... permissions);

    boolean hasPermission(Fragment fragment, String permission);

    void requestPermissions(Fragment fragment, String... permissions);

    void openAppSettings(Fragment fragment);

    PermissionObserver getObserver();
}
