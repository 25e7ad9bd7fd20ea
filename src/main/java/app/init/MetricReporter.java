package app.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 指标上报接口
 *
 */
public interface MetricReporter {

    /**
     * 上报接口
     *
     * @param metricType 统计类型
     * @param value   统计值
     */
    void reportMetric(@NonNull String metricType, @Nullable Double value);
}
