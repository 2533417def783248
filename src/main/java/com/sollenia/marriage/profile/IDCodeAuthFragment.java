/*
 * Runs real-name verification through the Alipay verify SDK as a chain of server calls. Tapping
 * the button validates the input and starts action 2, which returns certifyId. onGet then starts
 * action 3, which returns certifyUrl, and startCertify passes bizCode, url and certifyId to the
 * SDK. The SDK callback queries the result (action 1) at once on "9000", defers the query to
 * onResumeImpl on "9001", or shows the retry dialog for any other status. A successful query
 * clears the stored certify id, shows the success dialog and reloads the user details. A deep link
 * with queryResult=true also starts the query. An existing type-1 authentication fills and locks
 * both fields, skips validation and leaves name and number out of the request.
 */
package com.sollenia.marriage.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.Authentication;
import com.sollenia.marriage.bean.OnlineDataInfo;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.IDCardUtils;
import com.sollenia.marriage.utils.OnlineService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实名认证
 */
public class IDCodeAuthFragment extends UIFragment {

    @AttachViewId(R.id.et_name)
    EditText nameEdit;
    @AttachViewId(R.id.et_code)
    EditText codeEdit;
    @AttachViewId(R.id.tv_auth)
    TextView authButton;

    /**
     * Returned by action 3 and passed to the SDK as "url".
     */
    private String certifyUrl;
    /**
     * Returned by action 2, sent with actions 3 and 1, and kept in preferences as
     * "last_certify_id".
     */
    private String certifyId;
    /**
     * Set by fillExistingAuth when a type-1 record exists; it turns off every input check and
     * leaves certName and certNo out of action 2.
     */
    private boolean authenticated;

    private int step;
    /**
     * Set by the SDK callback so the query runs once in onResumeImpl; handleIntent clears it when
     * it queries directly.
     */
    private boolean pendingQuery = false;

    private void startCertify() {
        JSONObject json = new JSONObject();
        String bizCode = ServiceFactory.build().getBizCode(getActivity());
        try {
            json.put("bizCode", bizCode);
            json.put("url", certifyUrl);
            json.put("certifyId", certifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id is stored before the SDK starts so showRetryDialog can tell a verification was
        // started. A successful query clears it, and so does showing the retry dialog.
        AppPreferences.putString("last_certify_id", certifyId);
        ServiceFactory.build().startService(getActivity(), json, new ICallback() {
            @Override
            public void onResponse(Map<String, String> resultMap) {
                String resultStatus = resultMap.get("resultStatus");
                LogUtil.debug("onResponse", "respose:" + resultStatus);
                if ("9001".equals(resultStatus)) {
                    // query the result once the fragment resumes
                    pendingQuery = true;
                } else if ("9000".equals(resultStatus)) {
                    loadData(1, 2);
                } else {
                    showRetryDialog();
                }
            }
        });
    }

    private void showRetryDialog() {
        // The stored id is cleared before the dialog is built, so a second failure for the same
        // certify id returns here and one attempt shows at most one retry dialog.
        if (TextUtils.isEmpty(AppPreferences.getString("last_certify_id"))) {
            return;
        }
        AppPreferences.putString("last_certify_id", "");
        DialogUtils.createVideoAuthFailDialog(getActivity(), new DialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(DialogFragment<?> dialog, int which) {
                dialog.dismiss();

            }
        }).show(this);
    }

    private void showFinishDialog() {
        DialogUtils.createVideoAuthSuccessDialog(getActivity(), new DialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(DialogFragment<?> dialog, int which) {
                dialog.dismiss();
                finish();

            }
        }).show(this);
    }

    private void fillExistingAuth() {
        // getUserItem().detailInfo must not be null here, since it is read without a check.
        List<Authentication> authenticationList = getUserItem().detailInfo.authenticationList;
        if (authenticationList == null || authenticationList.size() <= 0) return;
        for (int i = 0; i < authenticationList.size(); i++) {
            if (authenticationList.get(i).authenticationType == 1) {
                nameEdit.setText(authenticationList.get(i).fullName);
                codeEdit.setText(authenticationList.get(i).idCardNo);
                nameEdit.setEnabled(false);
                codeEdit.setEnabled(false);
                authenticated = true;
                return;
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_idcode_auth, null);
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        // Only a failed result query shows the retry dialog; failures of actions 2 and 3 get only
        // the base handling.
        if (action == 1) {
            showRetryDialog();
        }
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == 2) {
            // The certify id from initialization feeds action 3 at once, so the two requests
            // always run in that order.
            certifyId = ((OnlineDataInfo) result).data;
            loadData(3, 2);
        } else if (action == 3) {
            certifyUrl = ((OnlineDataInfo) result).data;
            startCertify();
        } else if (action == 1) {
            // Clearing the id stops a later failure callback from showing the retry dialog after a
            // success.
            AppPreferences.putString("last_certify_id", "");
            showFinishDialog();
            // Reloads the user details so a later visit finds the type-1 record and locks the
            // fields.
            loadUserDetail();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        super.onProcess(action, loadType, params);
        if (action == 2) {
            String apiurl = OnlineService.buildUrl("/realAuth/certifyInitialize");
            ArrayList<KeyValuePair> kvs = getParams();
            if (!authenticated) {
                kvs.add(new KeyValuePair("certName", nameEdit.getText().toString()));
                kvs.add(new KeyValuePair("certNo", codeEdit.getText().toString()));
            }
            DataAcquirer<OnlineDataInfo> da = new DataAcquirer<>();

            return da.post(apiurl, kvs, new OnlineDataInfo());
        } else if (action == 3) {
            String apiurl = OnlineService.buildUrl("/realAuth/certifyOpen");
            ArrayList<KeyValuePair> kvs = getParams();
            kvs.add(new KeyValuePair("certifyId", certifyId));
            DataAcquirer<OnlineDataInfo> da = new DataAcquirer<>();
            return da.post(apiurl, kvs, new OnlineDataInfo());
        } else if (action == 1) {
            String apiurl = OnlineService.buildUrl("/realAuth/certifyOpenQuery");
            ArrayList<KeyValuePair> kvs = getParams();
            kvs.add(new KeyValuePair("certifyId", certifyId));
            DataAcquirer<OnlineDataInfo> da = new DataAcquirer<>();
            return da.post(apiurl, kvs, new OnlineDataInfo());
        }


        // Any other action has no request and returns null.
        return null;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (pendingQuery) {
            // The flag is cleared before loading so a later resume does not send the query again.
            pendingQuery = false;
            loadData(1, 2);
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("实名认证");
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step = 0;
                validateAndSubmit();
            }
        });
        fillExistingAuth();

    }

    private void validateAndSubmit() {
        String name = nameEdit.getText().toString();
        String idCode = codeEdit.getText().toString();
        // Each check below is skipped when authenticated is true, and then the request goes out
        // whatever the fields hold.
        if (TextUtils.isEmpty(name) && !authenticated) {
            ToastUtils.showShort(getActivity(), "名字不能为空");
            return;
        }
        if (TextUtils.isEmpty(idCode) && !authenticated) {
            ToastUtils.showShort(getActivity(), "身份证号码不能为空");
            return;
        }
        // Only 15 or 18 characters pass, so a 17-character entry is rejected here before the
        // checksum check.
        if (idCode.length() != 15 && idCode.length() != 18 && !authenticated) {
            ToastUtils.showShort(getActivity(), "身份证号码为15或者18位");
            return;
        }
        try {
            // A non-empty string from checkIdCard means the number failed. A ParseException is
            // only printed, and the request is still sent.
            if (!TextUtils.isEmpty(IDCardUtils.checkIdCard(codeEdit.getText().toString())) && !authenticated) {
                ToastUtils.showShort(getActivity(), "身份证号码输入错误");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loadData(2, 2);
    }

    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String queryResult = uri.getQueryParameter("queryResult");
        // Only the exact string "true" starts the query; clearing pendingQuery keeps onResumeImpl
        // from sending it a second time.
        if ("true".equals(queryResult)) {
            pendingQuery = false;
            loadData(1, 2);
        }
    }
}
