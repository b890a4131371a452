/*
 * Holds one shopping list entry and converts it to and from an org.json JSONObject, with fromJson
 * reading the same three keys that toJson writes.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

/** Jedna položka nákupného zoznamu. */
data class ShoppingItem(
    val id: String,
    val title: String,
    val checked: Boolean
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("checked", checked)
    }

    companion object {
        /**
         * Returns null when id or title is missing or blank after trimming. A missing checked
         * value defaults to false.
         */
        fun fromJson(json: JSONObject): ShoppingItem? {
            val id = json.optString("id").trim()
            val title = json.optString("title").trim()
            if (id.isEmpty() || title.isEmpty()) return null
            return ShoppingItem(
                id = id,
                title = title,
                checked = json.optBoolean("checked", false)
            )
        }
    }
}
