/*
 * A base class for session event sources. Each notify method posts a task to the main thread, and
 * that task forwards the event to the current SessionCallback if there is one. The listener is
 * read when the task runs, not when it is posted. An event whose task runs while no listener is
 * set is dropped.
 */
package app.init;

import app.monitor.SessionCallback;
import app.platform.AppExecutors;

/**
 * 事件监听抽象类
 *
 */
public abstract class SessionNotifier {

    /**
     * Written by setListener, which ApSdk calls from its main-thread init task, and read inside
     * each posted task.
     */
    private SessionCallback listener;

    /**
     * 会话结束事件
     *
     * @param durationMillis 会话时长(毫秒)
     */
    public void notifySessionEnd(final long durationMillis) {
        // durationMillis is final so the anonymous runnable can capture it.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onSessionEnd(durationMillis);
                }
            }
        });
    }

    /**
     * 进入后台事件
     */
    public void notifyEnterBackground() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onEnterBackground();
                }
            }
        });
    }

    /**
     * 回到前台事件
     */
    public void notifyEnterForeground() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onEnterForeground();
                }
            }
        });
    }

    /**
     * 会话开始事件
     */
    public void notifySessionStart() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onSessionStart();
                }
            }
        });
    }

    /**
     * Passing null stops delivery for every posted task that has not run yet.
     */
    public void setListener(SessionCallback listener) {
        this.listener = listener;
    }
}
