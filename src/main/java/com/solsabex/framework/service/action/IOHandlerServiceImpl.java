/*
 * Runs posted tasks one at a time, in order, on a dedicated HandlerThread started by the
 * constructor. post, postDelayed and execute all enqueue on the same Handler, and messages sent to
 * it go to dispatchMessage, which does nothing.
 */
package com.solsabex.framework.service.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 服务声明：用于异步处理各种事件
 */
public class IOHandlerServiceImpl implements IOHandlerService {


    /**
     * 处理类
     */
    private Handler handler;



    /**
     * @param name 如果需要创建多个工作线程，这些线程一定不要重名
     */
    public IOHandlerServiceImpl(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message ends here; since dispatchMessage is empty, sent messages have no
                // effect.
                IOHandlerServiceImpl.this.dispatchMessage(msg);
            }
        };
    }


    /**********************************************************************************************
     * interface IOHandlerService
     **********************************************************************************************/

    @Override
    public void post(Runnable runnable){
        // The handler is set in the constructor, so this check passes for every constructed
        // instance.
        if(handler!=null){
            handler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayed){
        if(handler!=null){
            // The delay is in milliseconds, counted from the time of the call.
            handler.postDelayed(runnable,delayed);
        }
    }



    /**
     * 与post相同：在本服务的工作线程上按顺序执行
     */
    @Override
    public void execute(Runnable runnable) {
        post(runnable);
    }



    /**
     * 目前不处理任何消息
     */
    private void dispatchMessage(Message message) {
    }
}
