/*
 * Checks permissions with PermissionChecker and requests them through RxPermissions, turning each
 * permission's result into a call on one shared PermissionObserver. The activity and fragment
 * overloads classify results the same way: granted first, then rationale when the system would
 * show one, otherwise denied. A null host makes the checks return false and the other calls do
 * nothing. Callers register a listener on getObserver to hear request outcomes.
 */
package com.sollenia.marriage.services.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PermissionServiceImpl implements PermissionService {

    /**
     * One observer for the service's lifetime; requests from every host dispatch through it, so
     * listeners can tell results apart only by permission name.
     */
    private PermissionObserver observer;

    public PermissionServiceImpl() {
        observer = new PermissionObserver();
    }

    @Override
    public boolean hasPermission(FragmentActivity activity, String permission) {
        // A null activity counts as not granted instead of throwing.
        if(activity == null) {
            return false;
        }
        return PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermissions(FragmentActivity activity, String... permissions) {
        if(activity == null) {
            return;
        }
        // requestEach emits one Permission per requested name, so listeners get one callback per
        // permission rather than a combined result.
        new RxPermissions(activity).requestEach(permissions).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Permission permission) {
                if (permission.granted) {
                    observer.dispatchPermissionGranted(permission.name);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    observer.dispatchPermissionRationale(permission.name);
                } else {
                    observer.dispatchPermissionDenied(permission.name);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean hasPermission(Fragment fragment, String permission) {
        // A fragment not attached to an activity has no Context to check against, so it counts as
        // not granted.
        return fragment != null && fragment.getActivity() != null &&
                PermissionChecker.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void requestPermissions(Fragment fragment, String... permissions) {
        if(fragment == null) {
            return;
        }
        // Built from the fragment instead of an activity; results are classified the same way as
        // in the activity overload.
        new RxPermissions(fragment).requestEach(permissions).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Permission permission) {
                if (permission.granted) {
                    observer.dispatchPermissionGranted(permission.name);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    observer.dispatchPermissionRationale(permission.name);
                } else {
                    observer.dispatchPermissionDenied(permission.name);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void openAppSettings(Fragment fragment) {
        if(fragment == null) {
            return;
        }
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens this app's system settings
        // page, where the user can enable a denied permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.getActivity().startActivity(intent);
    }

    @Override
    public PermissionObserver getObserver() {
        return observer;
    }
}
