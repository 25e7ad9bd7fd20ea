package app.init;

/**
 * 模块状态接口
 *
 */
public interface ModuleStatus {

    /**
     * 模块是否在工作中
     *
     * @return true代表工作中
     */
    boolean isRunning();

    /**
     * 模块准备完成, 或者已经下载完成
     *
     * @return true代表完成
     */
    boolean isActive();
}
