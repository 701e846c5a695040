/*
 * Room row for one dream in the dreams table, filed under two category ids, with a string column
 * dream_like_id. It can be built from a raw JSON object and written back to JSON without its
 * content, using the same keys both ways; identity in collections rests on id alone.
 */
package com.rj.huangli.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.rj.huangli.utils.JsonUtils
import org.json.JSONObject

@Entity(tableName = "dreams")
class DreamEntity {
    @PrimaryKey
    var id: Int = 0
    var category1: Int = 0
    var category2: Int = 0
    var name: String? = null
    var content: String? = null
    var recommend: Int = 0

    @ColumnInfo(name = "is_long")
    var longName: Int = 0

    var sequence: Int = 0

    @ColumnInfo(name = "dream_like_id")
    var similarDreamId: String? = null

    // One dream per id, so the search history (DreamHistory.addHistory) keeps each dream once.
    override fun equals(other: Any?) = other is DreamEntity && other.id == id

    /**
     * Hash matches equals by using only id, so changing other fields of a dream held in a set or
     * used as a map key keeps it findable.
     */
    override fun hashCode() = id

    companion object {

        /**
         * 按原始数据解析
         */
        fun parse(jsonObject: JSONObject): DreamEntity? {
            // Any exception while reading fields discards the whole entity and returns null rather
            // than a partly filled one.
            try {
                val entity = DreamEntity()
                entity.id = JsonUtils.optInt(jsonObject, "id")
                entity.category1 = JsonUtils.optInt(jsonObject, "category1")
                entity.category2 = JsonUtils.optInt(jsonObject, "category2")
                entity.name = JsonUtils.optString(jsonObject, "name")
                entity.content = JsonUtils.optString(jsonObject, "content")
                entity.recommend = JsonUtils.optInt(jsonObject, "recommend")
                entity.sequence = JsonUtils.optInt(jsonObject, "sequence")
                // The JSON key is longName while the column is is_long, so this key applies only
                // to raw data, not to the table.
                entity.longName = JsonUtils.optInt(jsonObject, "longName")
                entity.similarDreamId = JsonUtils.optString(jsonObject, "similarDreamId")
                return entity
            } catch (e: Exception) {
                return null
            }
        }
    }


    fun toJSONObjectWithoutContent(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put("category1", category1)
            jsonObject.put("category2", category2)
            // org.json removes a key that is put with a null value, so a dream with no name or
            // similar id is written without those keys.
            jsonObject.put("name", name)
            jsonObject.put("recommend", recommend)
            jsonObject.put("sequence", sequence)
            jsonObject.put("longName", longName)
            jsonObject.put("similarDreamId", similarDreamId)
            return jsonObject
        } catch (e: Exception) {
            return null
        }

    }

}
