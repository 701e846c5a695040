/*
 * Shows a dream-interpretation notification unless the day's user-action check for type 4 is
 * already set. pickRandomDream chooses one of four texts, three of which name a random entry from
 * dreamNames. showPush turns the chosen id into a deep link: the main dream page for the generic
 * text, otherwise the detail page for that id.
 */
package com.rj.huangli.localpush

import com.app.util.Analytics
import com.rj.huangli.http.entity.LocalPushConfig
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.LocalPushPrefs

class DreamPushHandler : BasePushHandler() {
    private var pushId = 202004

    override fun getPushId(): Int {
        return pushId
    }

    override fun setPushId(pushId: Int) {
        this.pushId = pushId
    }

    // 发起周公解梦推送
    override fun showPush(pushMsg: LocalPushConfig.LocalPushMsg, tomorrow: Boolean): Boolean {
        if (LocalPushPrefs.wasUserActionToday(4)) {
            return false
        }

        val dreamInfo = pickRandomDream()
        dreamInfo?.let {
            // Only strategy 0 carries id -1, which sends the click to the main dream page; for
            // example, id 968 gives dreamdetail/android?dreamId=968&backToDreamMain=1.
            val targetUrl = "com.rj.calendar://" + if (dreamInfo.dreamId <= 0) "dream/android" else "dreamdetail/android?dreamId=${dreamInfo.dreamId}&backToDreamMain=1"
            val pendingIntent = buildPendingIntent(targetUrl, "本地推送-周公解梦")
            NotificationHelper.showNotification(getPushId(),null, dreamInfo.title, dreamInfo.desc, pendingIntent)
            Analytics.EventTracker.onEvent("本地推送-周公解梦-展示")
            return true
        }


        return false
    }

    private fun pickRandomDream(): DreamInfo? {
        // The range (0..3) is inclusive, so each of the four branches below gets a quarter of the
        // draws.
        val whichStrategy = (0..3).random()

        when (whichStrategy) {
            0 ->
                return DreamInfo(
                    -1,
                    "你记得昨夜梦见了什么吗？", "为你解梦，揭示未来运势>>")
            1 -> {
                val dreamId = dreamNames.keys.random()

                return DreamInfo(dreamId, "梦见过" + dreamNames[dreamId] + "吗，预示将发生这些事", "点击查询详情，为你解梦>>")
            }
            2 -> {
                val dreamId = dreamNames.keys.random()

                return DreamInfo(dreamId, "梦见" + dreamNames[dreamId] + "，能够撞好运吗？", "点击查询详情，为你解梦>>")
            }
            3 -> {
                val dreamId = dreamNames.keys.random()
                return DreamInfo(dreamId, "梦见" + dreamNames[dreamId] + "，是不好的预兆吗？", "点击查询详情，为你解梦>>")
            }

            else -> return null
        }
    }

    /**
     * Maps the dream ids used in the detail link to the names spliced into the titles;
     * keys.random() picks any entry with equal chance.
     */
    private val dreamNames = hashMapOf(
        968 to "蛇",
        244 to "死人",
        255 to "小孩",
        245 to "女人",
        969 to "鱼",
        805 to "狗",
        267 to "人死了",
        8086 to "妈妈",
        1 to "血",
        260 to "家人",
        5436 to "自己怀孕",
        807 to "猪",
        8085 to "爸爸",
        806 to "猫",
        3732 to "河水",
        2909 to "棺材",
        251 to "伙伴",
        3838 to "下雨",
        254 to "老婆",
        1072 to "鸡",
        2 to "牙齿",
        2911 to "水",
        5747 to "掉牙",
        252 to "丈夫",
        811 to "牛",
        249 to "异性",
        5974 to "上厕所",
        5975 to "吃饭",
        988 to "很多蛇",
        272 to "儿子"
    )

    /**
     * Plain holder for the id, title and body of one notification.
     */
    private class DreamInfo constructor(var dreamId: Int, var title: String, var desc: String){

    }
}
