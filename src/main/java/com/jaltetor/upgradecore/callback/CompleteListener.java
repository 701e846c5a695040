/*
 * Declares a single no-argument callback, onComplete, that passes no result back.
 */
package com.jaltetor.upgradecore.callback;

/**
 * 公用的complete接口
 */

public interface CompleteListener  {
    void onComplete();
}
