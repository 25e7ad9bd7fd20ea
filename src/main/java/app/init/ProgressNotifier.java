package app.init;

import app.monitor.SessionCallback;
import app.platform.AppExecutors;

/**
 * 事件监听抽象类
 *
 */
public abstract class ProgressNotifier {

    /**
     * Read when each posted runnable runs, not when notify is called. An event sent before
     * setListener still reaches a listener set before that runnable executes. With no listener the
     * event is dropped.
     */
    private SessionCallback listener;

    /**
     * 启动一个事件任务
     *
     * @param uniqueId 任务的唯一id
     */
    public void notifyProgress(final long uniqueId) {
        // uniqueId is final so the anonymous runnable can capture it.
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onStart(uniqueId);
                }
            }
        });
    }

    /**
     * 暂停事件
     */
    public void notifyStart() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onPause();
                }
            }
        });
    }

    /**
     * 停止事件
     */
    public void notifyPause() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onStop();
                }
            }
        });
    }

    /**
     * 重启事件
     */
    public void notifyStop() {
        AppExecutors.postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onResume();
                }
            }
        });
    }

    public void setListener(SessionCallback listener) {
        this.listener = listener;
    }
}
