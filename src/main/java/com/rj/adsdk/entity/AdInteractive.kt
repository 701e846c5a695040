/*
 * Pairs an ad switch value with optional interactive ad data.
 */
package com.rj.adsdk.entity

class AdInteractive(
    var adSwitch: Int,
    var adInteractive: VerData<MutableList<RjAdPrivate>>?
) {
}
