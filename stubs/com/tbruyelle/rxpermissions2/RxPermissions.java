// Stand-in for RxPermissions (not served): requests runtime permissions through the Activity's
// permission API (a headless support fragment) and emits one Permission for each, on RxJava 2.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    private RxPermissionsFragment fragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** One Permission per name, in order, once each is known; granted ones are not asked again. */
    public Observable<Permission> requestEach(final String... permissions) {
        // With no names, this stub emits nothing and completes, where the library throws
        // IllegalArgumentException. It also skips the library's check for permissions revoked by
        // policy, which the library reports as not granted without asking.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                RxPermissionsFragment fragment = fragment();
                List<Observable<Permission>> results = new ArrayList<Observable<Permission>>();
                List<String> toAsk = new ArrayList<String>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                        results.add(Observable.just(new Permission(permission, true, false)));
                        continue;
                    }
                    ReplaySubject<Permission> subject = fragment.subjects.get(permission);
                    if (subject == null) {
                        subject = ReplaySubject.create();
                        fragment.subjects.put(permission, subject);
                        toAsk.add(permission);
                    }
                    results.add(subject);
                }
                if (!toAsk.isEmpty()) {
                    fragment.requestPermissions(toAsk.toArray(new String[0]), RxPermissionsFragment.PERMISSIONS_REQUEST_CODE);
                }
                return Observable.concat(results);
            }
        });
    }
}
