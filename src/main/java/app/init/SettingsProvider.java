package app.init;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * 模块配置接口, 用于设置模块的配置
 *
 */
public interface SettingsProvider {

    /**
     * 新建一个editor
     *
     * @return 编辑器
     */
    SettingsEditor edit();

    /**
     * 编辑器接口定义
     */
    interface SettingsEditor {

        /**
         * 设置地址url
         *
         * @param url 地址url
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putUrl(@NonNull String url);

        /**
         * 设置token
         *
         * @param token 签名token
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putToken(@NonNull String token);

        /**
         * 设置开关
         *
         * @param isEnable 开关
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putEnabled(boolean isEnable);

        /**
         * 设置名字
         *
         * @param distName 分发名字
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putName(@NonNull String distName);

        /**
         * 设置Key
         *
         * @param value 包名
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putKey(@NonNull String value);

        /**
         * 设置key
         *
         * @param name     name
         * @param versions versions
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putStringSet(@NonNull String name, @NonNull Set<String> versions);

        /**
         * 根据key移除配置
         *
         * @param key key
         * @return 编辑器
         */
        @NonNull
        SettingsEditor remove(@NonNull String key);

        /**
         * 生效设置
         */
        void apply();
    }
}
