package com.rj.adsdk.adinterstitial.callback

import androidx.annotation.Keep
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback

/**
 * Rj ad interstitial callback
 */
@Keep
interface RjAdInterstitialCallback : RjAdFeedCallback
