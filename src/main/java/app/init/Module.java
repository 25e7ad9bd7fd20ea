package app.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 模块接口 由实现方提供, 接入方调用
 *
 */
public interface Module {

    /**
     * 实现方在事件完成后反馈
     */
    interface ModuleCallback {
        /**
         * 成功后的回调
         */
        void onDone();
    }

    /**
     * 获取当前属性信息
     *
     * @return null表示模块不存在
     */
    @Nullable
    ModuleStatus getStatus();

    /**
     * 设置模块回调， 用于上层业务管理
     *
     * @param callback 回调信息
     */
    void setCallback(@Nullable ModuleCallback callback);

    /**
     * 上报关联信息
     *
     * @param name  统计名
     * @param value 统计值
     */
    void putMetric(@NonNull String name, @Nullable Double value);

    /**
     * 获取配置信息
     *
     * @param name  配置名称
     * @param clazz 类型
     * @param <T>   类型参数
     * @return null 表示没查询到
     */
    @Nullable
    <T> T getConfig(@NonNull String name, Class<T> clazz);
}
