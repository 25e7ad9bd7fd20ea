package app.init;

import androidx.annotation.NonNull;

/**
 * 模块配置接口, 用于设置模块的配置
 *
 */
public interface PrefsProvider {

    /**
     * 新建一个editor
     *
     * @return 编辑器
     */
    PrefsEditor edit();

    /**
     * 编辑器接口定义
     */
    interface PrefsEditor {
        /**
         * 新增字符串
         *
         * @param name  名称
         * @param value 值
         * @return 编辑器
         */
        @NonNull
        PrefsEditor putString(@NonNull String name, @NonNull String value);

        /**
         * 新增数字
         *
         * @param name  名称
         * @param value 值
         * @return 编辑器
         */
        @NonNull
        PrefsEditor putInt(@NonNull String name, int value);

        /**
         * 新增数字
         *
         * @param name  名称
         * @param value 值
         * @return 编辑器
         */
        @NonNull
        PrefsEditor putDouble(@NonNull String name, double value);

        /**
         * 新增布尔
         *
         * @param name  名称
         * @param value 值
         * @return 编辑器
         */
        @NonNull
        PrefsEditor putBoolean(@NonNull String name, boolean value);

        /**
         * 生效设置
         */
        void apply();
    }
}
