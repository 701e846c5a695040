/*
 * Holds the ad position codes and, for each position, the ID strings passed to each ad network
 * through the SDK config builders. Each ID constant's name repeats its position number, so a
 * position and its IDs are matched by that shared number. The three 15xx positions have no IDs of
 * their own.
 */
package com.rj.huangli.ad

object AdIds {
    const val AD_POS_1101 = 1101
    const val AD_1101_CSJ_ID = ""
    const val AD_1101_GDT_ID = ""
    /**
     * Only positions 1101, 1201 and 1401–1404 have an HY ID. Positions 1401–1404 also have a BD
     * ID, and only 1201 has an XY ID.
     */
    const val AD_1101_HY_ID = ""

    const val AD_POS_1201 = 1201
    const val AD_1201_CSJ_ID = ""
    const val AD_1201_GDT_ID = ""
    const val AD_1201_HY_ID = ""
    /**
     * InterstitialAdManager passes all four 1201 IDs to the interstitial builder.
     */
    const val AD_1201_XY_ID = ""

    const val AD_POS_1301 = 1301
    const val AD_1301_CSJ_ID = ""
    const val AD_1301_GDT_ID = ""

    const val AD_POS_1302 = 1302
    const val AD_1302_CSJ_ID = ""
    const val AD_1302_GDT_ID = ""

    const val AD_POS_1303 = 1303
    const val AD_1303_CSJ_ID = ""
    const val AD_1303_GDT_ID = ""

    const val AD_POS_1304 = 1304
    const val AD_1304_CSJ_ID = ""
    const val AD_1304_GDT_ID = ""

    const val AD_POS_1305 = 1305
    const val AD_1305_CSJ_ID = ""
    const val AD_1305_GDT_ID = ""

    const val AD_POS_1306 = 1306
    const val AD_1306_CSJ_ID = ""
    const val AD_1306_GDT_ID = ""

    const val AD_POS_1307 = 1307
    const val AD_1307_CSJ_ID = ""
    const val AD_1307_GDT_ID = ""

    const val AD_POS_1308 = 1308
    const val AD_1308_CSJ_ID = ""
    const val AD_1308_GDT_ID = ""

    const val AD_POS_1309 = 1309
    const val AD_1309_CSJ_ID = ""
    const val AD_1309_GDT_ID = ""

    const val AD_POS_1310 = 1310
    const val AD_1310_CSJ_ID = ""
    const val AD_1310_GDT_ID = ""

    /**
     * VideoUnlockDialog.buildVideoConfig takes its CSJ, GDT and BD IDs from 1401, 1402 or 1403,
     * and uses the 1401 set for any other position. The HY IDs of these positions are not passed
     * there.
     */
    const val AD_POS_1401 = 1401
    const val AD_1401_CSJ_ID = ""
    const val AD_1401_GDT_ID = ""
    const val AD_1401_HY_ID = ""
    const val AD_1401_BD_ID = ""

    const val AD_POS_1402 = 1402
    const val AD_1402_CSJ_ID = ""
    const val AD_1402_GDT_ID = ""
    const val AD_1402_HY_ID = ""
    const val AD_1402_BD_ID = ""

    const val AD_POS_1403 = 1403
    const val AD_1403_CSJ_ID = ""
    const val AD_1403_GDT_ID = ""
    const val AD_1403_HY_ID = ""
    const val AD_1403_BD_ID = ""

    const val AD_POS_1404 = 1404
    const val AD_1404_CSJ_ID = ""
    const val AD_1404_GDT_ID = ""
    const val AD_1404_HY_ID = ""
    const val AD_1404_BD_ID = ""

    const val AD_POS_1501 = 1501

    const val AD_POS_1502 = 1502

    const val AD_POS_1503 = 1503
}
