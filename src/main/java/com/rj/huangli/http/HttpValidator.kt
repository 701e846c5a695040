package com.rj.huangli.http

/**
 * 服务端验证工具类
 */
object HttpValidator {
    
    /**
     * 检查当前时间是否在有效期内
     * @param effectiveStart 开始时间（时间戳，秒）
     * @param effectiveEnd 结束时间（时间戳，秒）
     * @return true 表示在有效期内，否则 false
     */
    fun isWithinWindow(effectiveStart: Long, effectiveEnd: Long): Boolean {
        // 如果两个都是0，表示不限制
        if (effectiveStart == 0L && effectiveEnd == 0L) {
            return true
        }
        
        // 检查开始时间必须小于结束时间
        if (effectiveStart < effectiveEnd) {
            val currentTime = System.currentTimeMillis() / 1000 // 转换为秒
            
            // 当前时间必须在开始时间与结束时间之间（含边界）
            if (effectiveStart <= currentTime && effectiveEnd >= currentTime) {
                return true
            }
        }
        
        // Reached when start >= end, including one bound 0 and the other set, so such a window
        // never passes.
        return false
    }
    
    /**
     * 验证槽位信息是否有效
     * @param slot 槽位
     * @param content 内容
     * @return true 表示有效
     */
    fun isValidSlot(slot: Int, content: String?): Boolean {
        // Whitespace-only content fails; slot must be 1, 2 or 3.
        return content != null && content.isNotBlank() && slot in 1..3
    }
}
