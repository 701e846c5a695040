/*
 * Null checks over varargs; with no arguments anyNull is false and noneNull is true.
 */
@file:JvmName("ObjectArrayUtils")

package com.rj.huangli.utils

/**
 * <pre>
 *     @desc   : array工具类
 * </pre>
 */

fun anyNull(vararg args: Any?) = args.any {
    it == null
}

fun noneNull(vararg args: Any?) = !anyNull(*args)
