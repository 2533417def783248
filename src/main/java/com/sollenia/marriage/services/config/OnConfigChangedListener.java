/*
 * Callback given the new config; ConfigServiceImp fires it on the UI thread.
 */
package com.sollenia.marriage.services.config;

import com.sollenia.marriage.bean.OnlineConfigInfo;

public interface OnConfigChangedListener {

    void onConfigChanged(OnlineConfigInfo config);
}
