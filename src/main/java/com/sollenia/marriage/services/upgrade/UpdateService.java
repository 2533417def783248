/*
 * Auto-update contract: start a version check, read the newer version last found, and reach the
 * observer that rebroadcasts results.
 */
package com.sollenia.marriage.services.upgrade;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.OnlineVersion;

/*
 * Auto Update
 */
public interface UpdateService extends BaseService {

    public OnlineVersion getOnlineVersion();

    public void checkVersion(boolean bUserRequested, CheckVersionListener listener);

    public UpdateServiceObserver getObserver();
}
