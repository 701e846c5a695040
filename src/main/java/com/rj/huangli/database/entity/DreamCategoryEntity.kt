/*
 * Room row for the category table whose fixed ids drive the two checks and the icon lookup below;
 * isSelect is marked @Ignore, so it is never stored and is false again on every load.
 */
package com.rj.huangli.database.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.rj.huangli.R

@Entity(tableName = "category")
class DreamCategoryEntity {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var parent: Int = 0

    var namePy: String? = null
    var sequence: Int = 0

    @Ignore
    var isSelect: Boolean = false

    fun isDirectCategory(): Boolean {
        return id == 54 || id == 63
    }

    fun isDreamWiKi():Boolean{
        return  id == 64
    }

    val iconResourceId: Int
        get() {
            // Only these twelve ids map to a drawable; any other id, including 64 from
            // isDreamWiKi, yields 0, which is not a valid resource id, so callers must check for
            // it before loading an icon.
            return when (id) {
                1 -> R.drawable.dream_icon_people
                4 -> R.drawable.dream_icon_animal
                10 -> R.drawable.dream_icon_plant
                16 -> R.drawable.dream_icon_things
                27 -> R.drawable.dream_icon_activity
                34 -> R.drawable.dream_icon_nature
                37 -> R.drawable.dream_icon_ghost
                41 -> R.drawable.dream_icon_building
                44 -> R.drawable.dream_icon_others
                54 -> R.drawable.dream_icon_pregnant
                56 -> R.drawable.dream_icon_life
                63 -> R.drawable.dream_icon_information
                else -> 0
            }
        }

}
