/*
 * Holds the latest online config and refreshes it from the server on the network I/O handler.
 * fetchConfig posts the user token, the device's best last-known location when one exists, and a
 * brand|model|release string. A response that is present and available replaces the stored config,
 * and the shared observer then notifies listeners on the UI thread. Until a fetch succeeds,
 * getConfig returns the empty config object created with the service.
 */
package com.sollenia.marriage.services.config;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

public class ConfigServiceImp implements ConfigService {

    /**
     * Replaced wholesale from the network thread after a successful fetch, so callers get
     * whichever instance is current when they ask.
     */
    OnlineConfigInfo config = new OnlineConfigInfo();
    private ConfigObserver observer = new ConfigObserver();

    @Override
    public OnlineConfigInfo getConfig() {
        return config;
    }

    @Override
    public void fetchConfig() {
        ((IOHandlerService) BaseApp.getContext()
                .getSystemService("srv_io_handler_network")).execute(new Runnable() {
            @Override
            public void run() {
                String url = OnlineService.buildUrl("user/getConfig");
                ArrayList<KeyValuePair> postData = new ArrayList<KeyValuePair>();
                postData.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                // Location and client-info failures, such as the security exception a missing
                // location permission causes, are only logged, so the request still goes out with
                // whatever fields were added before the failure.
                try {
                    Location location = getBestLocation();
                    if (location != null) {
                        postData.add(new KeyValuePair("longitude", String.valueOf(location.getLongitude())));
                        postData.add(new KeyValuePair("latitude", String.valueOf(location.getLatitude())));
                    }
                    postData.add(new KeyValuePair("clientInfo", getClientInfo()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OnlineConfigInfo info = new DataAcquirer<OnlineConfigInfo>().post(url, postData, new OnlineConfigInfo());
                // A null or unavailable response leaves the previous config in place and notifies
                // nobody.
                if (info != null && info.isAvailable()) {
                    config = info;
                    // Listeners are called on the UI thread: they show dialogs and change views.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when this runs, so if a later fetch has already
                            // replaced it, listeners get the newer config.
                            observer.notifyChanged(config);
                        }
                    });
                }
            }
        });

    }

    /**
     * Joins brand, model and OS release with pipes, so for example the values a, b and 9 give
     * "a|b|9".
     */
    private String getClientInfo() {
        final StringBuffer sb = new StringBuffer();
        sb.append(android.os.Build.BRAND);//系统定制商
        sb.append("|");
		sb.append(android.os.Build.MODEL);//手机型号
        sb.append("|");
		sb.append(android.os.Build.VERSION.RELEASE);//Android系统版本号
        return sb.toString();
    }

    /**
     * Takes the last-known fix of every enabled provider, skips providers with none, and keeps the
     * fix with the smallest accuracy radius; on a tie the earlier provider wins. Fixes of 50 m and
     * 20 m yield the 20 m one, and it returns null when no provider has a fix.
     */
    private Location getBestLocation() {
        LocationManager locationManager = (LocationManager) BaseApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null) {
                bestLocation = l;
                continue;
            }
            // 一般认为精度越小越好
            if (l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public ConfigObserver getObserver() {
        return observer;
    }
}
