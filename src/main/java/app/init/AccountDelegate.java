package app.init;

import androidx.annotation.Nullable;

/**
 * 账户委托接口
 */
public interface AccountDelegate extends SdkDelegate {

    /**
     * 登录账户
     *
     * @param callback 结果回调
     */
    void login(@Nullable ResultCallback callback);

    /**
     * 登出账户
     *
     * @param callback 结果回调
     */
    void logout(@Nullable ResultCallback callback);

    /**
     * 监听接口
     */
    interface ResultCallback {
        /**
         * 结果
         *
         * @param success 是否成功
         * @param mode     返回模式
         */
        void onResult(boolean success, @Nullable AppMode mode);
    }
}
