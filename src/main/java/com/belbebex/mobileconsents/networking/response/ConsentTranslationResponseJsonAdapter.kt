/*
 * Converts ConsentTranslationResponse to and from a JSON object with the keys language, longText
 * and shortText, all read and written through one String adapter taken from the Moshi instance.
 * fromJson collects the values in nullable locals while walking the object and builds the response
 * only after the object closes, while toJson writes the three keys back in the same fixed order.
 */
package com.belbebex.mobileconsents.networking.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class ConsentTranslationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConsentTranslationResponse>() {
    /**
     * Indexes 0, 1 and 2 here are the branch numbers in fromJson's when, so reordering this list
     * changes which variable a key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language","longText","shortText")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "language")

    override fun fromJson(reader: JsonReader): ConsentTranslationResponse {
        var language: String? = null
        var longText: String? = null
        var shortText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and an unknown key gives -1: in
            // {"language":"en","x":1,"longText":"L","shortText":"S"} the x entry is skipped.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, while an absent key is only caught after the
                // loop.
                0 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                "language", reader)
                1 -> longText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longText",
                "longText", reader)
                2 -> shortText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortText",
                "shortText", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ConsentTranslationResponse(
            language = language ?: throw Util.missingProperty("language", "language", reader),
            longText = longText ?: throw Util.missingProperty("longText", "longText", reader),
            shortText = shortText ?: throw Util.missingProperty("shortText", "shortText", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ConsentTranslationResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("longText")
        stringAdapter.toJson(writer, value.longText)
        writer.name("shortText")
        stringAdapter.toJson(writer, value.shortText)
        writer.endObject()
    }

    /**
     * Capacity 48 is the exact length of the built text: 21 + 26 + 1 characters.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ConsentTranslationResponse").append(')') }
}
