/*
 * Carries one card badge's image, title, keyword, description and active flag.
 */
package com.callavia.android.config.model

data class CardBadge(
    val id: String,
    val cbImage: String,
    val cbTitle: String,
    val cbActive: Boolean,
    val cbKeyword: String,
    val cbDescription: String,
    val cbImageUrl: String
)
