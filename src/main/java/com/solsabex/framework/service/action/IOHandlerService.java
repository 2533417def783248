/*
 * Declares posting, delayed posting and executing of Runnable tasks, with the delay given as a
 * long.
 */
package com.solsabex.framework.service.action;

/**
 * 异步处理服务：任务在服务自己的工作线程上依次执行
 */
public interface IOHandlerService {

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayed);

    void execute(Runnable runnable);
}
