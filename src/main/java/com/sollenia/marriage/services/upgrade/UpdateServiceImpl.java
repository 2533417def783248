/*
 * Checks a server for a newer app version on a background thread. checkVersion lets only one check
 * run at a time, and requestVersion posts the user token, turns the returned version string into a
 * number and compares it with the installed version code. Each outcome is cached in onlineVersion
 * and the preference, then reported first to the caller's listener and then to every observer
 * listener, all on the worker thread.
 */
package com.sollenia.marriage.services.upgrade;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.sollenia.marriage.bean.OnlineVersion;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

/*
 * Auto Update
 */
public class UpdateServiceImpl implements UpdateService {

    /**
     * Set only when the server number beats the installed code. It is cleared on no update or a
     * bad number, and kept from an earlier check when the response is not available.
     */
    private OnlineVersion onlineVersion;

    private UpdateServiceObserver observer = new UpdateServiceObserver();

    /**
     * The test-and-set is under synchronized, and volatile lets callers see the worker thread's
     * reset.
     */
    private volatile boolean checking = false;

    // Result codes: 1 = no newer version, 2 = check failed or version info invalid
    private void requestVersion(final boolean bUserRequested, final CheckVersionListener listener) {
        String url = OnlineService.buildUrl("/version/getVersion");
        List<KeyValuePair> keyValuePairs = new ArrayList<>();
        // If this or any later step throws, checkVersion's thread swallows the exception, and then
        // no listener is notified.
        keyValuePairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        DataAcquirer<OnlineVersion> dataAcquirer = new DataAcquirer<OnlineVersion>();
        OnlineVersion version = dataAcquirer.post(url, keyValuePairs, new OnlineVersion());
        if (version.isAvailable()) {
            if (version.versionNum != null) {
                String vs = version.versionNum;
                int versionNum = -1;
                try {
                    // Dots are stripped, so "2.1.0" becomes 210. Non-numeric text leaves -1, which
                    // is reported as code 2.
                    versionNum = Integer.valueOf(vs.replace(".", ""));
                } catch (Exception e) {

                }
                if (versionNum < 0) {
                    onlineVersion = null;
                    AppPreferences.putString("pref_version_info", "");
                    notifyCode(bUserRequested, 2, listener);
                    return;
                }
                int oldVersionCode = VersionUtils.getVersionCode(BaseApp.getContext());
                // The comparison is strict, so an equal number counts as no update (code 1).
                if (oldVersionCode < versionNum) {
                    AppPreferences.putString("pref_version_info", version.toString());
                    onlineVersion = version;
                    notifyVersion(bUserRequested, version, listener);
                } else {
                    AppPreferences.putString("pref_version_info", "");
                    onlineVersion = null;
                    notifyCode(bUserRequested, 1, listener);
                }
            } else {
                AppPreferences.putString("pref_version_info", "");
                onlineVersion = null;
                notifyCode(bUserRequested, 2, listener);
            }

        } else {
            // An unavailable response leaves onlineVersion and the preference as they were.
            notifyCode(bUserRequested, 2, listener);
        }

    }

    @Override
    public OnlineVersion getOnlineVersion() {
        return onlineVersion;
    }

    @Override
    public void checkVersion(final boolean bUserRequested, final CheckVersionListener listener) {
        // A call made while a check is running returns at once and gets no callback at all.
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    requestVersion(bUserRequested, listener);
                } catch (Exception ignored) {

                }
                // This runs after the catch, so the flag is cleared even when the request throws.
                checking = false;
            }

            ;
        }.

                start();

    }

    @Override
    public UpdateServiceObserver getObserver() {
        return observer;
    }

    /**
     * A listener that is also registered on the observer is called twice.
     */
    private void notifyVersion(final boolean bUserRequested, final OnlineVersion version, final CheckVersionListener listener) {
        if (listener != null) {
            listener.onVersionFound(bUserRequested, version);
        }
        getObserver().

                notifyVersion(bUserRequested, version);
    }

    private void notifyCode(final boolean bUserRequested, final int code, final CheckVersionListener listener) {
        if (listener != null) {
            listener.onCheckResultCode(bUserRequested, code);
        }
        getObserver().

                notifyCode(bUserRequested, code);
    }

}
