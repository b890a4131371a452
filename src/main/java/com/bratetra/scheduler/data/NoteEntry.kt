/*
 * Holds a note and converts it to and from a JSONObject using the keys id, title, body and
 * updatedAtMillis, so fromJson can read back the output of toJson.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

data class NoteEntry(
    val id: String,
    val title: String,
    val body: String,
    val updatedAtMillis: Long
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("title", title)
            put("body", body)
            put("updatedAtMillis", updatedAtMillis)
        }
    }

    companion object {
        fun fromJson(json: JSONObject): NoteEntry? {
            // id and title are stored trimmed. A missing or blank id or title gives null, a
            // missing body becomes empty, and a missing timestamp becomes 0.
            val id = json.optString("id").trim()
            val title = json.optString("title").trim()
            if (id.isEmpty() || title.isEmpty()) {
                return null
            }
            return NoteEntry(
                id = id,
                title = title,
                body = json.optString("body"),
                updatedAtMillis = json.optLong("updatedAtMillis", 0L)
            )
        }
    }
}
