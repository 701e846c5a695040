/*
 * Pairs a payload with a version number.
 */
package com.rj.huangli.http.entity.base

class VerData<T>(var ver: Int, var data: T)
