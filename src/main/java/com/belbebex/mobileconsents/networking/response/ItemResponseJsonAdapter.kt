/*
 * Converts ItemResponse to and from a JSON object with four keys, handing each value to an adapter
 * taken from the Moshi instance. fromJson fills nullable locals while walking the object, checks
 * after closing it that all four were set, and then constructs the item. toJson writes the keys
 * back in the same fixed order.
 */
package com.belbebex.mobileconsents.networking.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

import java.util.UUID

class ItemResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemResponse>() {
    /**
     * Positions match the when branches in fromJson: universalConsentItemId is index 1 and feeds
     * consentItemId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("translations","universalConsentItemId","required","type")

    /**
     * Built from the parameterized type List<ConsentTranslationResponse> so the element type
     * reaches Moshi, which a plain List class would lose to erasure.
     */
    private val listOfConsentTranslationResponseAdapter:
            JsonAdapter<List<ConsentTranslationResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ConsentTranslationResponse::class.java),
            emptySet(), "translations")

    /**
     * The last argument names the property consentItemId, not the JSON key.
     */
    private val consentItemIdAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java,
        emptySet(), "consentItemId")

    /**
     * javaPrimitiveType asks for the primitive boolean adapter, matching the non-null Boolean
     * property.
     */
    private val requiredAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "required")

    private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ItemResponse {
        var translations: List<ConsentTranslationResponse>? = null
        var consentItemId: UUID? = null
        var required: Boolean? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each matched key overwrites any earlier value for it, so with duplicate keys the
            // last one wins.
            when (reader.selectName(options)) {
                0 -> translations =
                    listOfConsentTranslationResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translations", "translations", reader)
                // Error reports name both the property and the JSON key, here consentItemId and
                // universalConsentItemId.
                1 -> consentItemId = consentItemIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consentItemId",
                "universalConsentItemId", reader)
                2 -> required = requiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
                "required", reader)
                3 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four keys are required. For example, an object without required fails on that
        // property even if the others are present, but an empty translations array is accepted.
        return ItemResponse(
            translations = translations ?: throw Util.missingProperty("translations", "translations", reader),
            consentItemId = consentItemId ?: throw Util.missingProperty("consentItemId", "universalConsentItemId", reader),
            required = required ?: throw Util.missingProperty("required", "required", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ItemResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("translations")
        listOfConsentTranslationResponseAdapter.toJson(writer, value.translations)
        writer.name("universalConsentItemId")
        consentItemIdAdapter.toJson(writer, value.consentItemId)
        writer.name("required")
        requiredAdapter.toJson(writer, value.required)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * 34 equals 21 + 12 + 1, the length of the built text.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ItemResponse").append(')') }
}
