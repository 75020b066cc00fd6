package com.belbebex.mobileconsents.networking.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One translation of a consent item. Moshi uses ConsentTranslationResponseJsonAdapter for it.
 */
@JsonClass(generateAdapter = true)
data class ConsentTranslationResponse(
    @Json(name = "language") val language: String,
    @Json(name = "longText") val longText: String,
    @Json(name = "shortText") val shortText: String
)
