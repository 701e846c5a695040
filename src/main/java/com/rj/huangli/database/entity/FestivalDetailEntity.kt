/*
 * Room row holding a festival's name, date and detail cards as one JSON string; assigning that
 * string rebuilds an in-memory card list that Room does not store. parse copies a network festival
 * item into this row by serializing its display cards, which runs the setter and so fills the list
 * too. Each card gets a type from its position in the list.
 */
package com.rj.huangli.database.entity

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.rj.huangli.http.entity.FestivalEntity
import com.rj.huangli.utils.JsonUtils
import org.json.JSONArray
import java.util.ArrayList

@Entity(tableName = "festival_detail")
class FestivalDetailEntity {
    @PrimaryKey
    var festivalId: Int = 0

    var name: String? = null

    var showDate: String? = null

    @Ignore
    var displayCardList: List<DisplayCard>? = null

    var detailJsonStr: String? = null
        set(detailStr) {
            field = detailStr
            // Null or empty input keeps the string but leaves any earlier card list as it was
            // instead of clearing it.
            if (TextUtils.isEmpty(detailStr)) {
                return
            }
            try {
                val jsonArray = JSONArray(detailStr)
                if (jsonArray.length() > 0) {
                    val displayCardList1 = ArrayList<DisplayCard>()
                    val count = jsonArray.length()
                    for (i in 0 until count) {
                        val jsonObject = JsonUtils.optJsonObjectAt(jsonArray, i)
                        // Entries for which no object comes back are skipped, so there can be
                        // fewer cards than array elements.
                        if (jsonObject != null) {
                            val card = DisplayCard()
                            card.title = JsonUtils.optString(jsonObject, "title")
                            card.detail = JsonUtils.optString(jsonObject, "detail")
                            card.type = 1
                            displayCardList1.add(card)
                        }
                    }
                    // A lone card gets 3; otherwise the first gets 0, the last 2 and any in
                    // between keep 1, so three cards become 0, 1, 2.
                    if (displayCardList1.size == 1) {
                        displayCardList1[0].type = 3
                    } else if (displayCardList1.size > 1) {
                        displayCardList1[0].type = 0
                        displayCardList1[displayCardList1.size - 1].type = 2
                    }
                    // The list is replaced only after a full pass, so a parse error leaves the
                    // previous list in place.
                    displayCardList = displayCardList1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    inner class DisplayCard {
        var title: String? = null
        var detail: String? = null
        var type: Int = 0
    }

    companion object {

        fun parse(festival: FestivalEntity.FestivalItem?): FestivalDetailEntity? {
            if (festival != null) {
                val festivalDetailEntity = FestivalDetailEntity()
                festivalDetailEntity.festivalId = festival.festivalId
                festivalDetailEntity.name = festival.name
                festivalDetailEntity.showDate = festival.showDate
                festivalDetailEntity.detailJsonStr = com.app.util.JsonUtils.toJson(festival.displayCard)
                return festivalDetailEntity
            }
            return null
        }
    }

}
