/*
 * Turns server error codes into user-facing Chinese messages from a fixed table built in the
 * constructor, and falls back to the caller's default text for codes it does not know. Code 10003
 * also logs the user out through the LoginService found under login_srv.
 */
package com.sollenia.marriage.utils;

import android.text.TextUtils;

import com.solsabex.framework.error.ErrorMap;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.services.login.LoginService;

import java.util.HashMap;

public class MarryErrorMap implements ErrorMap {

    /**
     * Keys are the numeric codes as strings; the map is filled once and only read afterwards.
     */
    HashMap<String, String> errorMessages = null;

    public MarryErrorMap() {
        errorMessages = new HashMap<>();
        errorMessages.put("20000", "参数错误");
        errorMessages.put("10000", "未知错误");
        errorMessages.put("20001", "用户不存在");
        errorMessages.put("20002", "验证码错误");
        errorMessages.put("20003", "token失效");
        errorMessages.put("20004", "操作无权限");
        errorMessages.put("20005", "登录密码错误");
        errorMessages.put("20007", "手机号已注册");
        errorMessages.put("20009", "用户被封号");
        errorMessages.put("20008", "邀请码错误");
        errorMessages.put("20010", "验证码发送失败");
        errorMessages.put("20011", "用户九九币不足");
        errorMessages.put("20012", "用户已经找到心仪的对象了");
        errorMessages.put("20013", "用户相册图片数量达到上限");
        errorMessages.put("20014", "用户不是vip或已过期");
        errorMessages.put("20015", "vip查看微信次数达到今日上限");
        errorMessages.put("20016", "用户没有设置微信");
        errorMessages.put("20017", "微信下单失败");
        errorMessages.put("20018", "支付宝下单失败");
        errorMessages.put("20019", "当天身份证实名认证次数超过次数");
        errorMessages.put("20020", "订单未处理成功");
        errorMessages.put("20021", "身份证已被使用");
        errorMessages.put("20022", "您的名字和身份证号错误");
    }

    @Override
    public String getErrorMessage(String errorCode, String defaultError) {
        // A null code returns the default at once, without the logout check.
        if (errorCode == null) {
            return defaultError;
        }

        // 10003 is not in the table, so after logging out the method still returns defaultError.
        if ("10003".equals(errorCode)) {
            LoginService loginService = (LoginService) BaseApp.getContext().getSystemService("login_srv");
            if (loginService != null) {
                loginService.logout(null);
            }
        }

        String errorMsg = errorMessages.get(errorCode);
        // Example: 20003 gives token失效, while 99999 finds no entry and returns defaultError.
        if (TextUtils.isEmpty(errorMsg)) {
            return defaultError;
        } else {
            return errorMsg;
        }
    }
}
