package app.init;

import androidx.annotation.Nullable;

/**
 * 账户委托接口
 */
public interface AccountDelegate extends SdkDelegate {

    /**
     * 获取模式
     *
     * @param callback 结果回调
     */
    void checkMode(@Nullable ResultCallback callback);

    /**
     * 获取升级信息
     *
     * @param callback 结果回调
     */
    void checkUpgrade(@Nullable ResultCallback callback);

    /**
     * 监听接口
     */
    interface ResultCallback {
        /**
         * 结果
         *
         * @param isEnable 是否启用
         * @param mode     返回模式
         */
        void onResult(boolean isEnable, @Nullable AppMode mode);
    }
}
