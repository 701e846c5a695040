/*
 * Adds nothing to BaseAdFeedBinder and binds ad feed items with its inherited behavior.
 */
package com.rj.huangli.home.base.binder

class AdBinder : BaseAdFeedBinder() {

}
