package app.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * session 对外委托接口
 *
 */
public interface SdkDelegate {

    /**
     * start接口
     */
    void start();

    /**
     * 获取指标上报接口
     *
     * @return 上报接口
     */
    @Nullable
    MetricReporter getMetricReporter();

    /**
     * 获取模块配置接口
     *
     * @return 配置接口, null表示没初始化
     */
    @Nullable
    PrefsProvider getPreferences();

    /**
     * 获取模块信息
     *
     * @param name 模块名称
     * @return null表示未获取到
     */
    @Nullable
    Module getModule(@NonNull String name);

    /**
     * 设置禁用的模块名称
     *
     * @param disabledModules 禁用列表, &lt;module name&gt;
     */
    void setDisabledModules(@NonNull List<String> disabledModules);
}
