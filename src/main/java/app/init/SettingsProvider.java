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
         * 设置 customer user id
         *
         * @param customerUserId customer user id
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putCustomerUserId(@NonNull String customerUserId);

        /**
         * 设置 customer user id v2
         *
         * @param customerUserIdV2 customer user id v2
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putCustomerUserIdV2(@NonNull String customerUserIdV2);

        /**
         * 设置 GDPR 同意状态
         *
         * @param granted 是否同意
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putGdprState(boolean granted);

        /**
         * 设置 Android ID
         *
         * @param androidId Android ID
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putAndroidId(@NonNull String androidId);

        /**
         * 设置 OAID
         *
         * @param oaid OAID
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putOaid(@NonNull String oaid);

        /**
         * 设置 IMEI
         *
         * @param imei       主 IMEI
         * @param otherImeis 其他 IMEI
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putImei(@NonNull String imei, @NonNull Set<String> otherImeis);

        /**
         * 设置 AppsFlyer ID
         *
         * @param afId AppsFlyer ID
         * @return 编辑器
         */
        @NonNull
        SettingsEditor putAfId(@NonNull String afId);

        /**
         * 生效设置
         */
        void apply();
    }
}
