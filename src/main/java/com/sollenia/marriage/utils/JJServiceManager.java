/*
 * Builds the app's service registry: the base class's initServices runs first, then each service
 * implementation is registered under a string key through addService. The login service is created
 * first and held in a local variable, so the Qiniu upload service reads the token from that same
 * instance. The upload service is an anonymous QNUploadServiceImpl whose upload URL and token URL
 * both come from OnlineService.buildUrl with the getQiniuToken path.
 */
package com.sollenia.marriage.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.BaseServiceManager;
import com.sollenia.marriage.bean.OnlineUploadInfo;
import com.sollenia.marriage.services.community.CommunityServiceImp;
import com.sollenia.marriage.services.config.ConfigServiceImp;
import com.sollenia.marriage.services.gift.GiftServiceImp;
import com.sollenia.marriage.services.im.IMServiceImp;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.login.LoginServiceImpl;
import com.sollenia.marriage.services.music.MusicPlayServiceImp;
import com.sollenia.marriage.services.pay.PayServiceImp;
import com.sollenia.marriage.services.permission.PermissionServiceImpl;
import com.sollenia.marriage.services.share.ShareSDKService;
import com.sollenia.marriage.services.upgrade.UpdateServiceImpl;
import com.sollenia.marriage.services.upload.QNUploadServiceImpl;
import com.sollenia.marriage.services.upload.UploadTask;

import java.util.ArrayList;

public class JJServiceManager extends BaseServiceManager {

    public JJServiceManager() {
        initServices();

        final LoginService loginService = new LoginServiceImpl();
        // MarryErrorMap fetches a LoginService with the same string login_srv, so the two keys
        // must stay in step.
        addService("login_srv", loginService);
        addService("cn.knowbox.rc.parent_update", new UpdateServiceImpl());
        addService("com.knowbox.service.im", new IMServiceImp());
        addService("com.knowbox.service.gift", new GiftServiceImp());
        addService("service_permission", new PermissionServiceImpl());
        addService("service_config", new ConfigServiceImp());
        addService("service_pay", new PayServiceImp());
        addService("service_share", new ShareSDKService());
        addService("service_name", new CommunityServiceImp());
        addService("music_player", new MusicPlayServiceImp());
        addService("com.knowbox.service.upload_qiniu", new QNUploadServiceImpl() {

            @Override
            public String getUploadUrl() {
                return OnlineService.buildUrl("/base/getQiniuToken");
            }

            @Override
            public String getTokenUrl() {
                return OnlineService.buildUrl("/base/getQiniuToken");
            }

            @Override
            public OnlineUploadInfo requestUploadInfo(UploadTask task) {
                // The token comes from the current user of the login service registered above and
                // is posted as the form field token; DataAcquirer parses the reply into a new
                // OnlineUploadInfo.
                String token = loginService.getCurrentUser().token;
                String url = OnlineService.buildUrl("/base/getQiniuToken");
                ArrayList<KeyValuePair> params = new ArrayList<>();
                params.add(new KeyValuePair("token", token));
                return new DataAcquirer<OnlineUploadInfo>().post(url, params, new OnlineUploadInfo());
            }
        });
    }


}
