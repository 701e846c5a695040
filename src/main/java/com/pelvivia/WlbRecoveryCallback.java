package com.pelvivia;

/**
 * Callback of the crash recovery set in {@link WlbConfigure#setRecoveryCallback}; no member of it is used.
 */
public interface WlbRecoveryCallback {
}
