/*
 * Schedules work on the main thread through one Handler bound to the main looper. post and
 * postDelayed wrap each task so its exceptions are printed instead of reaching the looper.
 * replaceDelayed keeps one self-rescheduling task under message code 1. postLoop keeps one counted
 * loop under code 2, which counts down until onLoopFinished. Because each helper first removes
 * pending messages of its code, starting a new repeating task or loop cancels the earlier one.
 */
package com.solsabex.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiThreadHandler {
    /**
     * Bound to the main looper, so handleMessage and every posted runnable run on the UI thread
     * whatever thread posted them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // delay handle task
                    Runnable runnable = (Runnable) msg.obj;
                    // The task runs, then is scheduled again with the delay stored in arg1, so it
                    // repeats until another replaceDelayed call replaces it.
                    runSafely(runnable);
                    replaceDelayed(runnable, msg.arg1);
                    break;
                case 2:
                    UiThreadHandler.LoopHandler loopHandle = ((LoopHandler) msg.obj);
                    try {
                        loopHandle.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int interval = msg.arg1;
                    // Example: postLoop(h, 100, 3) runs h three times, 100 ms apart, and the next
                    // postLoop sees 0 and calls onLoopFinished; a starting count of 0 or less
                    // never reaches 0 by decrementing, so it keeps looping.
                    int count = msg.arg2 - 1;
                    postLoop(loopHandle, interval, count);
                default:
                    break;
            }
        }

        public void runSafely(Runnable runnable) {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static final boolean post(Runnable r) {
        if (handler == null) {
            return false;
        }
        // The wrapper catches any Throwable from r, so a failing task cannot stop the main looper.
        return handler.post(new ReleaseRunnable(r));
    }

    public static final boolean postDelayed(Runnable r, long delayMillis) {
        if (handler == null) {
            return false;
        }
        return handler.postDelayed(new ReleaseRunnable(r), delayMillis);
    }

    public static class ReleaseRunnable implements Runnable {
        private Runnable runnable;

        public ReleaseRunnable(Runnable r) {
            this.runnable = r;
        }

        @Override
        public void run() {
            // A null task is accepted and skipped when run.
            if (runnable != null) {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

    }

    /**
     * 延迟执行任务，并替换尚未执行的同类任务；任务执行后会按相同间隔再次调度
     *
     * @param runnable         要执行的任务
     * @param delayMillisecond 延迟毫秒数
     */
    public static void replaceDelayed(Runnable runnable, int delayMillisecond) {
        if (handler == null) {
            return;
        }
        // Drops any pending code-1 message, even one carrying a different runnable, so only one
        // repeating task exists at a time.
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = runnable;
        message.arg1 = delayMillisecond;
        handler.sendMessageDelayed(message, delayMillisecond);
    }

    public static void postLoop(UiThreadHandler.LoopHandler loopHandle, int interval, int count) {
        if (handler == null || loopHandle == null) {
            return;
        }
        // Starting a loop cancels any pending step of an earlier loop without calling that loop's
        // onLoopFinished.
        handler.removeMessages(2);
        if (count == 0) {
            loopHandle.onLoopFinished();
            return;
        }
        Message message = Message.obtain();
        message.what = 2;
        message.obj = loopHandle;
        message.arg1 = interval;
        message.arg2 = count;
        handler.sendMessageDelayed(message, interval);
    }

    /**
     * 循环回调：每次循环调用run，次数用完后调用onLoopFinished
     */
    public interface LoopHandler {
        /**
         * Called once per loop step on the main thread; an Exception thrown here is printed and
         * the loop still continues.
         */
        public void run();

        public void onLoopFinished();
    }
}
