/* Stand-in for MobPush's custom (pass-through) message (com.mob.pushsdk, not served by Maven Central). */
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
