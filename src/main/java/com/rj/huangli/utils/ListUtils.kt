/*
 * Null-tolerant list helpers: a null list has size 0, and a missing index gives null.
 */
@file:JvmName("ListUtils")

package com.rj.huangli.utils

/**
 * 安全获取大小
 */
fun getSize(list: List<*>?): Int {
    return list?.size ?: 0
}

/**
 * 安全获取指定下标的元素
 */
fun <T> getItem(list: List<T>?, index: Int) = list?.getOrNull(index)
