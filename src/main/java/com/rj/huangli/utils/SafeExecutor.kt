package com.rj.huangli.utils

/**
 * <pre>
 *     @desc   : 安全执行器
 * </pre>
 */
object SafeExecutor {

    /**
     * 安全执行指定的[operation]
     */
    fun runSafely(operation: () -> Unit) {
        // Any Exception from operation is discarded and the call just returns; an Error still
        // propagates.
        try {
            operation()
        } catch (e: Exception) {
        }
    }
}
