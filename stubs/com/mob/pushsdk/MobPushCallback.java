/* Stand-in for MobPush's callback interface (com.mob.pushsdk, not served by Maven Central). */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
