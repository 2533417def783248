/*
 * Lets a secondary process ask the main process to run an action. Only the instance created in the
 * main process registers the receiver; when a broadcast with the process_srv action arrives, its
 * action name and bundle are passed down the interceptor list in the order they were added until
 * one claims it.
 */
package com.solsabex.framework.service.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionServiceImpl implements ActionService {

    /**
     * 是否主进程
     */
    private boolean isMainProcess = false;


    /**
     * 用于第二个进程通知主进程发送action
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other intents that reach this receiver are ignored.
            if (TextUtils.equals("com.solsabex.framework.process_srv", intent.getAction())) {
                String action = intent.getStringExtra("args_action");
                Bundle bundle = intent.getBundleExtra("args_bundle");
                dispatchAction(action, bundle);
            }
        }
    };


    /**
     * 是否需要拦截
     */
    private List<ActionInterceptor> interceptors;

    @Override
    public void addActionInterceptor(ActionInterceptor interceptor) {
        // The list is created on first use; nothing checks for duplicates, so an interceptor added
        // twice is asked twice.
        if (interceptors == null) {
            interceptors = new ArrayList<ActionInterceptor>();
        }
        interceptors.add(interceptor);
    }


    public ActionServiceImpl(Context context) {
        // Uses the package name as the main process name, which on Android is the default name of
        // an app's main process.
        this(context, context.getPackageName());
    }

    public ActionServiceImpl(Context context, String mainProcessName) {
        // In any other process the receiver is never registered, so this instance dispatches
        // nothing.
        isMainProcess = isCurrentProcess(context, mainProcessName);
        if (isMainProcess) {
            MsgCenter.registerReceiver(actionReceiver, new IntentFilter("com.solsabex.framework.process_srv"));
        }
    }

    /**
     * @param action 动作类型
     */
    private void dispatchAction(String action, Bundle extra) {
        // With no interceptors, the action is dropped.
        if (interceptors == null) {
            return;
        }
        for (int i = 0; i < interceptors.size(); i++) {
            boolean isIntercept = interceptors.get(i).intercept(action, extra);
            // The first interceptor returning true ends the chain; later ones are not asked.
            if (isIntercept) {
                break;
            }
        }
    }

    private boolean isCurrentProcess(Context context, String mainProcessName) {
        String currentProcessName = ProcessUtils.getProcessName(context);
        // TextUtils.equals is null-safe; a null process name matches only a null main name.
        if (TextUtils.equals(currentProcessName, mainProcessName)) {
            return true;
        }
        return false;
    }


}
