/*
 * Status values: ID available, not initialized, not obtained, or init error.
 */
package com.briverex.alliance.id.ids;

public enum IDsError {
    /**
     * 可以获取到ID,字段没有错误
     */
    NOT_ERR,
    /**
     * 未初始化
     */
    NOT_INIT,
    /**
     * 字段没有获取到
     */
    NOT_GOT,
    INIT_ERR,
}
