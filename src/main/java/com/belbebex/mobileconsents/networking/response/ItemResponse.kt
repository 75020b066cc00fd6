/*
 * Holds one consent item decoded from JSON; the key universalConsentItemId fills consentItemId,
 * and translations holds the item's texts per language.
 */
package com.belbebex.mobileconsents.networking.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.UUID

@JsonClass(generateAdapter = true)
data class ItemResponse(
    @Json(name = "translations") val translations: List<ConsentTranslationResponse>,
    @Json(name = "universalConsentItemId") val consentItemId: UUID,
    @Json(name = "required") val required: Boolean,
    @Json(name = "type") val type: String
)
