/*
 * Serializable record of a category's id, name, description and display images and colour.
 */
package com.zalritra.appfleet.bean

import java.io.Serializable

data class CategoryBean(
    val id: Long,
    val name: String,
    val description: String,
    val bgPicture: String,
    val bgColor: String,
    val headerImage: String
) : Serializable
