/*
 * Contract for a service that holds the online config, refreshes it asynchronously and exposes an
 * observer for changes.
 */
package com.sollenia.marriage.services.config;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.OnlineConfigInfo;

public interface ConfigService extends BaseService {

    public ConfigObserver getObserver();

    public OnlineConfigInfo getConfig();

    public void fetchConfig();
}
