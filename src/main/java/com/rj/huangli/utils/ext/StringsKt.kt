/*
 * Turns a null receiver into an empty string; callers must opt into ExperimentalContracts.
 */
package com.rj.huangli.utils.ext

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@ExperimentalContracts
inline fun String?.nullToEmpty(): String {
    contract {
        returnsNotNull()
    }
    return this ?: ""
}
