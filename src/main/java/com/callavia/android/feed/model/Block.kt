/*
 * Block is a feed model that turns raw strings from the feed into Android color ints, ad unit ids
 * and filtered card lists. Each color getter passes its string to Utility.isValidHexColorCode and
 * calls Utility.parseColor only when that check passes. Otherwise it falls back to either a fixed
 * color or an AppConfig default. Every derived property is recomputed on each access, so nothing
 * is cached between calls. Equality and hashing look only at id and style.
 */
package com.callavia.android.feed.model

import android.graphics.Color
import com.callavia.android.config.AppConfig
import com.callavia.android.utilities.Utility
import java.util.Objects

/**
 * The private color strings are reachable only through the derived Int getters below. Because id
 * and style are var and feed equals and hashCode, changing either one after the block is stored in
 * a hash set or map changes its hash.
 */
@Suppress("unused")
data class Block(
    var id: String = "",
    val title: String = "",
    val subtitle: String = "",
    var style: String = "",
    private val backgroundColor: String = "",
    private val textColor: String = "",
    val accentBar: String = "",
    private val accentColor: String = "",
    private val accentColorText: String = "",
    val pos: String = "",
    val unit: String = "",
    private val textColorSecondary: String = "",
    private val textColorCondition: String = "",
    private val textColorValue: String = "",
    private val textRectangleSelected: String = "",
    private val textRectangleUnselected: String = "",
    private val bgRectangleSelected: String = "",
    private val bgRectangleUnselected: String = "",
    private val bgDetails: String = "",
    private val textDetails: String = "",
    private val arrowColor: String = "",
    private val cardColor: String = "",
    val textTitle: String = "",
    val textTitleAlign: String = "",
    val text: String = "",
    val link: String = "",
    val textTitleColor: String = "",
    val img: String = "",
    private val adUnit: String = "",
    private val videoAdUnit: String = "",
    val adInterval: Int = 0,
    val showRelated: Boolean = false,
    val showProfile: Boolean = false,
    val showImages: Boolean = false,
    val barColorPrimary: String = "",
    val barColorSecondary: String = "",
    val barColorTertiary: String = "",
    val notificationTopics: List<String> = emptyList(),
    val assets: MutableList<Card> = mutableListOf()
) {

    // Only the exact, case-sensitive string "light" gives white. Every other value, including
    // empty or "Light", gives black.
    fun getArrowColor(): Int {
        return when {
            arrowColor == "light" -> {
                Color.WHITE
            }
            else -> {
                Color.BLACK
            }
        }
    }

    // An empty or failing backgroundColor falls back to AppConfig.defaultBackgroundColor. The same
    // parse-or-default pattern repeats for text, accent and accent text colors.
    val backgroundColorNoCustomization: Int get() {
        return when {
            Utility.isValidHexColorCode(backgroundColor) -> {
                Utility.parseColor(backgroundColor)
            }
            else -> {
                AppConfig.defaultBackgroundColor
            }
        }
    }

    val textColorNoCustomization: Int get() {
        return when {
            Utility.isValidHexColorCode(textColor) -> {
                Utility.parseColor(textColor)
            }
            else -> {
                AppConfig.defaultTextColor
            }
        }
    }

    val accentColorNoCustomization: Int
        get() {
            return when {
                Utility.isValidHexColorCode(accentColor) -> {
                    Utility.parseColor(accentColor)
                }
                else -> {
                    AppConfig.defaultAccentColor
                }
            }
        }

    val accentTextColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(accentColorText) -> {
                    Utility.parseColor(accentColorText)
                }
                else -> {
                    AppConfig.defaultAccentTextColor
                }
            }
        }

    // The secondary text, value text and unselected background colors share the same fixed hex
    // fallback. The condition text color uses a different one.
    val secondaryTextColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textColorSecondary) -> {
                    Utility.parseColor(textColorSecondary)
                }
                else -> {
                    Color.parseColor("#D3D3D3")
                }
            }
        }

    val conditionTextColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textColorCondition) -> {
                    Utility.parseColor(textColorCondition)
                }
                else -> {
                    Color.parseColor("#A9A9A9")
                }
            }
        }

    val valueTextColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textColorValue) -> {
                    Utility.parseColor(textColorValue)
                }
                else -> {
                    Color.parseColor("#D3D3D3")
                }
            }
        }

    // This is the only getter that falls back to Color.GRAY.
    val electionCardColor: Int
        get() = when {
            Utility.isValidHexColorCode(cardColor) -> {
                Utility.parseColor(cardColor)
            }
            else -> {
                Color.GRAY
            }
        }

    // The selected and unselected rectangle colors each fall back independently, so setting only
    // one of a pair leaves the other at its default. With both unselected values empty, for
    // example, the text is white and the background is the shared fixed hex.
    val textColorRectangleSelected: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textRectangleSelected) -> {
                    Utility.parseColor(textRectangleSelected)
                }
                else -> {
                    Color.BLACK
                }
            }
        }

    val textColorRectangleUnSelected: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textRectangleUnselected) -> {
                    Utility.parseColor(textRectangleUnselected)
                }
                else -> {
                    Color.WHITE
                }
            }
        }

    val bgColorSelected: Int
        get() {
            return when {
                Utility.isValidHexColorCode(bgRectangleSelected) -> {
                    Utility.parseColor(bgRectangleSelected)
                }
                else -> {
                    Color.BLACK
                }
            }
        }

    val bgColorUnSelected: Int
        get() {
            return when {
                Utility.isValidHexColorCode(bgRectangleUnselected) -> {
                    Utility.parseColor(bgRectangleUnselected)
                }
                else -> {
                    Color.parseColor("#D3D3D3")
                }
            }
        }

    val bgDetailsColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(bgDetails) -> {
                    Utility.parseColor(bgDetails)
                }
                else -> {
                    Color.BLACK
                }
            }
        }

    val textDetailsColor: Int
        get() {
            return when {
                Utility.isValidHexColorCode(textDetails) -> {
                    Utility.parseColor(textDetails)
                }
                else -> {
                    Color.WHITE
                }
            }
        }

    // This returns false for the nine listed styles and true for any other style, including empty.
    // The comparisons are exact, so "Table" or "progress " still returns true.
    fun shouldIncludeAds(): Boolean =
        (this.style != "video_slider"
                && this.style != "pinned_content"
                && this.style != "horizontal_slider"
                && this.style != "mega_slider"
                && this.style != "breaking_news"
                && this.style != "issues-block"
                && this.style != "candidates-block"
                && this.style != "progress"
                && this.style != "table")

    // The block's own videoAdUnit is used whenever it is non-empty, even if it holds only spaces.
    // Only an empty string defers to AppConfig.videoAdUnit.
    fun getVideoAdUnit(): String = videoAdUnit.ifEmpty {
        AppConfig.videoAdUnit
    }


    // This builds a new list on each access, keeping asset order and only cards whose assetType is
    // exactly "audio".
    val audioPlayerCards: List<Card>
        get() = this.assets.filter { card -> card.assetType == "audio" }

    // This is true only for the six listed weather styles, matched exactly.
    val isWeather: Boolean
        get() =
            (style == "weather_alert"
                    || style == "weather_glimpse"
                    || style == "weather_custom"
                    || style == "weather_current"
                    || style == "weather_hourly"
                    || style == "weather_week")

    // Block-level ad units apply only when AppConfig.bannerAdIntervalDisplay equals "manual",
    // ignoring case. In that mode unit wins over adUnit, which wins over the global unit. For
    // example, with unit "" and adUnit "x", the setting "Manual" yields "x". Under any other
    // setting the global AppConfig.bannerAdUnit is returned even if unit is set.
    val bannerAdUnit: String
        get() {
            return if (AppConfig.bannerAdIntervalDisplay.equals("manual", ignoreCase = true)) {
                when {
                    this.unit.isNotEmpty() -> this.unit
                    this.adUnit.isNotEmpty() -> this.adUnit
                    else -> AppConfig.bannerAdUnit
                }
            } else AppConfig.bannerAdUnit
        }


    // This flattens each card's relatedContent, in asset order, into one fresh list. Duplicates
    // are kept, and empty assets give an empty list.
    val relatedContent: List<RelatedContent> get() =
        this.assets.fold(mutableListOf()) { list, card ->
            list.addAll(card.relatedContent)
            list
        }

    // Positions 0, 1 and 2 select the primary, secondary and tertiary bar colors. An invalid color
    // string, or any other position such as -1 or 3, yields the same fixed hex fallback.
    fun getProgressBarColor(position: Int): Int {
        return when (position) {
            0 -> {
                if (Utility.isValidHexColorCode(barColorPrimary)) {
                    Utility.parseColor(barColorPrimary)
                } else {
                    Color.parseColor("#1a69e5")
                }
            }
            1 -> {
                if (Utility.isValidHexColorCode(barColorSecondary)) {
                    Utility.parseColor(barColorSecondary)
                } else {
                    Color.parseColor("#1a69e5")
                }
            }
            2 -> {
                if (Utility.isValidHexColorCode(barColorTertiary)) {
                    Utility.parseColor(barColorTertiary)
                } else {
                    Color.parseColor("#1a69e5")
                }
            }
            else -> {
                Color.parseColor("#1a69e5")
            }
        }
    }

    // This overrides the data-class equality so that only id and style matter. Two blocks with
    // different titles, colors or assets but the same id and style compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so a subclass instance never equals a Block.
        if (other == null || javaClass != other.javaClass) return false
        other as Block
        if (id != other.id) return false
        return style == other.style
    }

    // This hashes the same two fields equals compares, which keeps equal blocks in the same hash
    // bucket.
    override fun hashCode(): Int {
        return Objects.hash(id, style)
    }

}
