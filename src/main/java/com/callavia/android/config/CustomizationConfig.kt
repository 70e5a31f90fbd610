/*
 * Resolves colors, shapes, date text, visibility and feature switches from a customization
 * profile, and falls back to built-in defaults. The profile string is read from Prefs and parsed
 * on first use, then cached in this object. Most color getters change their default only when two
 * things hold: the flag for their settings group (block, section, navigation, article or
 * collection) is on, and the stored string passes Utility.isValidHexColorCode. The view helpers
 * apply the resolved button and accent colors straight to widgets. clearData drops the cache, so
 * the next getter re-reads Prefs.
 */
package com.callavia.android.config

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.color.MaterialColors
import com.google.android.material.elevation.ElevationOverlayProvider
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.switchmaterial.SwitchMaterial
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.model.CardBadge
import com.callavia.android.config.model.Customization
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.network.parseCustomization
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CustomizationConfig {
    /**
     * Cached parsed profile; null means it has not been loaded yet. If parseCustomization returns
     * null, each later call tries again to parse the stored string.
     */
    private var customization: Customization? = null

    /**
     * Loads lazily. A profile saved to Prefs after the first load is not seen until clearData
     * resets the cache.
     */
    private fun getCustomization(): Customization? {
        if (customization == null) {
            val customizationString = Prefs.getProfileConfig()
            customization = parseCustomization(customizationString)
        }
        return customization
    }

    /**
     * Default is white. Only a valid blockViewColor replaces it, and only while block settings are
     * enabled; an invalid string such as "blue" keeps white.
     */
    fun getFeedBackgroundColor(): Int {
        var color = Color.WHITE
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockViewColor)) {
                    color = Utility.parseColor(it.blockViewColor)
                }
            }
        }
        return color
    }

    /**
     * App-wide card background with AppConfig's default. It shares blockCardBgColor with
     * getBackgroundColor(block), so both change together.
     */
    fun getBlockBackgroundColor(): Int {
        var color = AppConfig.defaultBackgroundColor
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockCardBgColor)) {
                    color = Utility.parseColor(it.blockCardBgColor)
                }
            }
        }
        return color
    }

    /**
     * Starts from the block's own color, but a valid blockCardBgColor always wins over it while
     * block settings are on. A block asking for red still renders in the profile color.
     */
    fun getBackgroundColor(block: Block): Int {
        var color = block.backgroundColorNoCustomization
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockCardBgColor)) {
                    color = Utility.parseColor(it.blockCardBgColor)
                }
            }
        }
        return color
    }

    /**
     * App-wide text color. It uses the same blockPrimaryColor override as getTextColor(block).
     */
    fun getBlockTextColor(): Int {
        var color = AppConfig.defaultTextColor
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockPrimaryColor)) {
                    color = Utility.parseColor(it.blockPrimaryColor)
                }
            }
        }
        return color
    }

    /**
     * Same rule as getBackgroundColor(block): the block's text color holds unless the profile's
     * primary color is enabled and valid.
     */
    fun getTextColor(block: Block): Int {
        var color =block.textColorNoCustomization
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockPrimaryColor)) {
                    color = Utility.parseColor(it.blockPrimaryColor)
                }
            }
        }
        return color
    }

    /**
     * Gray unless block settings supply a valid secondary color.
     */
    fun getBlockSecondaryColor(): Int {
        var color = Color.GRAY
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockSecondaryColor)) {
                    color = Utility.parseColor(it.blockSecondaryColor)
                }
            }
        }
        return color
    }

    /**
     * Gray default, like the secondary color, but overridden by a separate field, blockTitleColor.
     */
    fun getBlockTitleColor(): Int {
        var color = Color.GRAY
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockTitleColor)) {
                    color = Utility.parseColor(it.blockTitleColor)
                }
            }
        }
        return color
    }

    /**
     * App-wide accent. blockAccentColor also drives getAccentColor, notificationPromptColor and
     * the switch tint in setSecondaryColor.
     */
    fun getBlockAccentColor(): Int {
        var color = AppConfig.defaultAccentColor
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockAccentColor)) {
                    color = Utility.parseColor(it.blockAccentColor)
                }
            }
        }
        return color
    }

    /**
     * The block's accent, replaced by the profile accent when block settings are enabled and the
     * hex value is valid.
     */
    fun getAccentColor(block: Block): Int {
        var color = block.accentColorNoCustomization
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockAccentColor)) {
                    color = Utility.parseColor(it.blockAccentColor)
                }
            }
        }
        return color
    }

    /**
     * Recomputed on every read. It has a fixed blue default and follows the block accent override.
     */
    val notificationPromptColor: Int get() {
        var color = Color.parseColor("#2D52A9")
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockAccentColor)) {
                    color = Utility.parseColor(it.blockAccentColor)
                }
            }
        }
        return color
    }

    /**
     * When the card background matches neither white value, a thumbnail gets corners on one side
     * only: left for headlines, top otherwise. On white it gets all corners. A dark card with
     * headline=true yields ImageView_LeftCorner.
     */
    fun getThumbShapeAppearanceModel(context: Context, headline: Boolean): ShapeAppearanceModel {
        val cornerStyle = if (getBlockBackgroundColor() != Color.WHITE && getBlockBackgroundColor() != Utility.parseColor("#FFFFFF")) {
            if (headline) {
                R.style.ImageView_LeftCorner
            } else {
                R.style.ImageView_TopCorner
            }
        } else {
            R.style.ImageView_AllCorner
        }

        // The Material medium-component shape is the base style, and the chosen corner style is
        // layered over it as the overlay.
        return ShapeAppearanceModel.builder(context, com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent, cornerStyle)
            .build()
    }

    /**
     * Per-block variant. It tests getBackgroundColor(block), so a block's own non-white color
     * picks one-sided corners even when no profile is loaded.
     */
    fun getThumbShapeAppearanceModel(block: Block, context: Context, horizontal: Boolean): ShapeAppearanceModel {
        val cornerStyle = if (getBackgroundColor(block) != Color.WHITE && getBackgroundColor(block) != Utility.parseColor("FFFFFF")) {
            if (horizontal) {
                R.style.ImageView_LeftCorner
            } else {
                R.style.ImageView_TopCorner
            }
        } else {
            R.style.ImageView_AllCorner
        }

        return ShapeAppearanceModel.builder(context, com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent, cornerStyle)
            .build()
    }
    /**
     * Only the "headline_with_preview" and "player" styles take the horizontal, left-corner
     * layout; every other style, including an unknown one, gets top corners.
     */
    fun getThumbShapeAppearanceModel(block: Block, context: Context): ShapeAppearanceModel {
        return if (block.style == "headline_with_preview" || block.style == "player") {
            getThumbShapeAppearanceModel(block, context,true)
        } else {
            getThumbShapeAppearanceModel(block, context,false)
        }
    }
    /**
     * Shape for the play overlay. On a white card it is always bottom-left. On a colored card it
     * is bottom-left only for "headline_with_preview", and no corners otherwise. The nullable
     * context is passed straight to the builder.
     */
    fun getPlayShapeAppearanceModel(block: Block, context: Context?): ShapeAppearanceModel {
        val cornerStyle = if (getBackgroundColor(block) != Color.WHITE && getBackgroundColor(block) != Utility.parseColor("FFFFFF")) {
            if (block.style == "headline_with_preview") {
                R.style.ImageView_BottomLeftCorner
            } else {
                R.style.ImageView_NoCorner
            }
        } else {
            R.style.ImageView_BottomLeftCorner
        }

        return ShapeAppearanceModel.builder(context, com.google.android.material.R.style.ShapeAppearance_MaterialComponents_MediumComponent, cornerStyle)
            .build()
    }
    /**
     * Returns relative text for setting 1, an absolute stamp for setting 2, and an empty string
     * for any other setting value.
     */
    fun formatBlockDate(context: Context, date: Date): String {
        var timeString = ""
        // Relative timestamps unless the block settings choose otherwise
        var timestampSetting = 1
        getCustomization()?.let {
            if (it.blockSettingsEnabled) {
                timestampSetting = it.blockTimestampSetting
            }
        }
        when(timestampSetting) {
            1 -> {
                // Whole seconds since the date. Long division truncates, so 119 s gives 1 minute.
                // A future date gives a negative count and still takes the minutes branch.
                val timeElapsed = (System.currentTimeMillis() - date.time) / 1000
                val minutesElapsed = timeElapsed / 60
                    // Worked cases: 45 min gives the minutes string with 45. 150 min gives 2
                    // hours, so the hours string with 2. 300 min gives 5 hours, so the "today"
                    // string. 8 hours or more leaves the string empty.
                    if (minutesElapsed < 60) {
                    timeString = String.format(Locale.getDefault(), context.getString(R.string.d_minutes_ago), minutesElapsed)
                } else {
                    val hoursElapsed = minutesElapsed / 60
                    if (hoursElapsed < 3) {
                        timeString = String.format(Locale.getDefault(), context.getString(R.string.d_hours_ago), hoursElapsed)
                    } else if (hoursElapsed < 8) {
                        timeString = context.getString(R.string.today)
                    }
                }
            }
            2 -> {
                // Month/day/two-digit-year with a 12-hour clock and AM/PM marker, in the device
                // locale.
                timeString = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.getDefault()).format(date)
            }
        }
        return timeString
    }

    /**
     * The source is hidden only when block settings are on and the appearance value is exactly 0;
     * any other value keeps it visible.
     */
    fun getBlockSourceVisibility(): Int {
        var visibility = View.VISIBLE
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(it.blockSourceAppearance == 0) {
                    visibility = View.GONE
                }
            }
        }
        return visibility
    }

    /**
     * Badges are returned whether or not block settings are enabled; an unloaded profile yields an
     * empty list.
     */
    fun getCardBadges(): List<CardBadge> {
        return getCustomization()?.cardBadges ?: emptyList()
    }

    /**
     * Decides the app-wide accent bar in two levels. A profile value of 0 hides it outright.
     * Otherwise AppConfig.accentBar must be "enabled" to show it, and any other value leaves it
     * gone.
     */
    fun getBlockAccentBarVisibility(): Int {
        var visibility = View.GONE
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(it.blockAccentBarAppearance == 0) {
                    // let is inline, so this return leaves getBlockAccentBarVisibility itself, not
                    // just the lambda, and the AppConfig check is skipped.
                    return View.GONE
                }
            }
        }
        if(AppConfig.accentBar == "enabled") {
            visibility = View.VISIBLE
        }
        return visibility
    }

    /**
     * A block's explicit "disabled" or "enabled" overrides everything. Any other value defers to
     * the app-wide rule above.
     */
    fun getAccentBarVisibility(block: Block): Int {
        var visibility = View.GONE
        if(block.accentBar == "disabled") {
            visibility = View.GONE
        } else if(block.accentBar == "enabled") {
            visibility = View.VISIBLE
        } else {
            visibility = getBlockAccentBarVisibility()
        }
        return visibility
    }

    /**
     * Section getters are gated by sectionSettingsEnabled, which is separate from the block
     * settings flag.
     */
    val sectionBackgroundColor: Int get() {
        var color = Color.parseColor("#EDEBEB")
        getCustomization()?.let {
            if(it.sectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.sectionViewColor)) {
                    color = Utility.parseColor(it.sectionViewColor)
                }
            }
        }
        return color
    }

    val sectionTextColor: Int get() {
        var color = Color.GRAY
        getCustomization()?.let {
            if(it.sectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.sectionTextColor)) {
                    color = Utility.parseColor(it.sectionTextColor)
                }
            }
        }
        return color
    }

    fun getSectionHeaderColor(): Int {
        var color = Color.BLACK
        getCustomization()?.let {
            if(it.sectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.sectionHeaderTextColor)) {
                    color = Utility.parseColor(it.sectionHeaderTextColor)
                }
            }
        }
        return color
    }

    val sectionCellBackgroundColor: Int get() {
        var color = Color.WHITE
        getCustomization()?.let {
            if(it.sectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.sectionCellFillColor)) {
                    color = Utility.parseColor(it.sectionCellFillColor)
                }
            }
        }
        return color
    }

    /**
     * The indicator is a two-way choice, not a hex value: 1 selects black, and every other value
     * keeps light gray.
     */
    val sectionIndicatorColor: Int get() {
        var color = Color.LTGRAY
        getCustomization()?.let {
            if(it.sectionSettingsEnabled) {
                if(it.sectionIndicatorColor == 1) {
                    color = Color.BLACK
                }
            }
        }
        return color
    }

    /**
     * Navigation-group getters all depend on navigationSettingsEnabled; the header defaults come
     * from AppConfig.
     */
    val navBarBackgroundColor: Int get() {
        var color = AppConfig.defaultHeaderColor
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.navBarBgColor)) {
                    color = Utility.parseColor(it.navBarBgColor)
                }
            }
        }
        return color
    }

    val navBarTextColor: Int get() {
        var color = AppConfig.defaultHeaderTextColor
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.navBarTextColor)) {
                    color = Utility.parseColor(it.navBarTextColor)
                }
            }
        }
        return color
    }

    fun getTabBarBackgroundColor(): Int {
        var color = Color.WHITE
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.tabBarBgColor)) {
                    color = Utility.parseColor(it.tabBarBgColor)
                }
            }
        }
        return color
    }

    /**
     * The selected tab defaults to the header color, so without a profile the active tab matches
     * the nav bar.
     */
    fun getTabSelectedColor(): Int {
        var color = AppConfig.defaultHeaderColor
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.tabBarSelectedColor)) {
                    color = Utility.parseColor(it.tabBarSelectedColor)
                }
            }
        }
        return color
    }

    fun getTabUnselectedColor(): Int {
        var color = Color.GRAY
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.tabBarUnselectedColor)) {
                    color = Utility.parseColor(it.tabBarUnselectedColor)
                }
            }
        }
        return color
    }

    /**
     * The sticky ad background also falls under the navigation flag and defaults to the header
     * color.
     */
    val stickyAdBgColor: Int get() {
        var color = AppConfig.defaultHeaderColor
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.stickyAdBgColor)) {
                    color = Utility.parseColor(it.stickyAdBgColor)
                }
            }
        }
        return color
    }

    /**
     * Fixed blue default. The button and edit-text helpers below read this for fill, text and
     * stroke.
     */
    val buttonColor: Int get() {
        var color = Color.parseColor("#007AFF")
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.buttonColor)) {
                    color = Utility.parseColor(it.buttonColor)
                }
            }
        }
        return color
    }

    val buttonTextColor: Int get() {
        var color = Color.WHITE
        getCustomization()?.let {
            if(it.navigationSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.buttonTextColor)) {
                    color = Utility.parseColor(it.buttonTextColor)
                }
            }
        }
        return color
    }

    /**
     * Selected look: the background is tinted with the button color and the text uses the button
     * text color.
     */
    fun setSelectedColors(button: Button): Unit = with(button) {
        backgroundTintList = ColorStateList.valueOf(buttonColor)
        setTextColor(buttonTextColor)
    }

    /**
     * Unselected look swaps the two colors. The tint is cleared so the drawable's own fill shows.
     * The background must be a GradientDrawable or the cast throws ClassCastException.
     */
    fun setUnselectedColors(button: Button): Unit = with(button) {
        setTextColor(buttonColor)
        backgroundTintList = null
        (this.background as android.graphics.drawable.GradientDrawable).apply {
            // Stroke width is 2 pixels, since GradientDrawable.setStroke takes pixels, not dp.
            setStroke(2, buttonColor)
            setColor(buttonTextColor)
            button.background = this
        }
    }

    /**
     * Like the unselected style but with a transparent fill, so only the colored border and text
     * remain.
     */
    fun setOutlineColors(button: Button): Unit = with(button) {
        setTextColor(buttonColor)
        backgroundTintList = null
        (this.background as android.graphics.drawable.GradientDrawable).apply {
            setStroke(2, CustomizationConfig.buttonColor)
            setColor(Color.TRANSPARENT)
            button.background = this
        }
    }

    /**
     * The badge starts hidden, so a card that matches nothing ends with no badge. The marketing
     * rule with its fixed keyword is checked first and shows the view without loading any image.
     * Otherwise the first active badge whose keyword matches decides.
     */
    fun setBadgeIfNeeded(view: ImageView, card: Card): Unit = with(view) {
        this.visibility = View.GONE
        if(ProfileConfig.showYourStoriesMarketing() && card.keywords.contains("election2024")) {
            this.visibility = View.VISIBLE
        } else {
            // Only the first comma-separated entry counts, after trimming. "sports, local" tests
            // only "sports", and a card tagged only "local" matches no badge.
            getCardBadges().filter { it.cbActive }.find { badge ->
                badge.cbKeyword.split(",").map { it.trim() }.first().let { badgeKeyword ->
                    card.keywords.contains(badgeKeyword)
                }
            }?.let {
                // A matched badge shows only if cbImage is non-empty; the picture is then loaded
                // from cbImageUrl into this view.
                if (!it.cbImage.isNullOrEmpty()) {
                    Picasso.get().load(it.cbImageUrl).into(this)
                    this.visibility = View.VISIBLE
                }
            }
        }
    }
    @JvmStatic
    fun setSecondaryColor(switch: SwitchMaterial): Unit = with(switch) {
        val elevationOverlayProvider: ElevationOverlayProvider = ElevationOverlayProvider(context)
        // ColorStateList uses the first state set that matches, so the order here must line up
        // index by index with trackColors below.
        val states =
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // Checked
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked), // Unchecked
                intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked), // Disabled + Checked
                intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked) // Disabled + Unchecked
            )

        // Get colorSurface attribute value.
        val colorSurface = MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface)

        // Use the block accent color if customized, otherwise blue.
        var colorPrimary = context.getColor(R.color.blue)
        getCustomization()?.let {
            if(it.blockSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.blockAccentColor)) {
                    colorPrimary = Utility.parseColor(it.blockAccentColor)
                }
            }
        }

        // Surface color with elevation overlay applied if needed.
        val compositeColorSurface =
            elevationOverlayProvider.compositeOverlayIfNeeded(
                colorSurface,
                getResources().getDimension(com.google.android.material.R.dimen.mtrl_switch_thumb_elevation)
            )

        // Assign different colors to unchecked and checked states.
        val trackColors = IntArray(states.size)
        // Alpha 1f paints the accent fully over the surface. The disabled-checked entry uses
        // 0.38f, so 38% accent is blended onto the surface.
        trackColors[0] = MaterialColors.layer(colorSurface, colorPrimary, 1f) // Checked
        // Both unchecked states use the surface with any elevation overlay composited in, so they
        // look alike whether enabled or not.
        trackColors[1] = compositeColorSurface // Unchecked (with elevation overlay)
        trackColors[2] = MaterialColors.layer(colorSurface, colorPrimary, 0.38f) // Disabled + Checked
        trackColors[3] = compositeColorSurface // Disabled + Unchecked (with elevation overlay)

        // The same list tints both thumb and track, so in each state the two share one color.
        val trackTintList = ColorStateList(states, trackColors)

        // Assign the same ColorStateList to both thumb and track
        if(this!=null){
            trackTintList.let {
                trackTintList.let {
                    setTrackTintList(it)
                    setThumbTintList(it)
                }
            }
        }

    }

    /**
     * Edit-text outline with the same GradientDrawable cast precondition as the button helpers.
     * The text color is left unchanged.
     */
    fun setOutlineColors(editText: EditText): Unit = with(editText) {
        backgroundTintList = null
        (this.background as android.graphics.drawable.GradientDrawable).apply {
            setStroke(2, CustomizationConfig.buttonColor)
            setColor(Color.TRANSPARENT)
            editText.background = this
        }
    }

    /**
     * Article getters depend on articleSettingsEnabled and fall back to AppConfig or fixed colors.
     */
    val articleTextColor: Int get() {
        var color = AppConfig.defaultTextColor
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.articleTextColor)) {
                    color = Utility.parseColor(it.articleTextColor)
                }
            }
        }
        return color
    }

    val articleLinkColor: Int get() {
        var color = Color.BLUE
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.articleLinkColor)) {
                    color = Utility.parseColor(it.articleLinkColor)
                }
            }
        }
        return color
    }

    val articleBackgroundColor: Int get() {
        var color = Color.WHITE
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.articleBackgroundColor)) {
                    color = Utility.parseColor(it.articleBackgroundColor)
                }
            }
        }
        return color
    }

    val articleEmbeddedBgColor: Int get() {
        var color = Color.parseColor("#EDEBEB")
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.articleEmbeddedBgColor)) {
                    color = Utility.parseColor(it.articleEmbeddedBgColor)
                }
            }
        }
        return color
    }

    val articleEmbeddedTextColor: Int get() {
        var color = Color.BLACK
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.articleEmbeddedTextColor)) {
                    color = Utility.parseColor(it.articleEmbeddedTextColor)
                }
            }
        }
        return color
    }

    /**
     * Unlike the article colors, this ignores articleSettingsEnabled. A loaded profile with
     * "serif" enables serif even when article settings are off.
     */
    val isArticleSerifFont: Boolean get() {
        getCustomization()?.let {
            return it.articleFontStyle == "serif"
        }
        return false
    }

    /**
     * Also ignores articleSettingsEnabled. It is empty only when no profile is loaded.
     */
    fun getArticleFooterContent(): String {
        getCustomization()?.let {
            return it.articleFooterContent
        }
        return ""
    }

    /**
     * Defaults to true. With article settings on, only the value 1 keeps related content, and 0 or
     * any other number hides it.
     */
    fun showArticleRelatedContent(): Boolean {
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                return it.articleShowRelatedContent == 1
            }
        }
        return true
    }

    /**
     * False unless article settings are enabled and the profile sets the flag.
     */
    fun hideArticleAssetFlags(): Boolean {
        getCustomization()?.let {
            if(it.articleSettingsEnabled) {
                return it.articleHideAssetFlags
            }
        }
        return false
    }

    /**
     * Collection defaults are a dark background with light text; collectionSettingsEnabled gates
     * every override.
     */
    val collectionBgColor: Int get() {
        var color = Color.parseColor("#161616")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionBgColor)) {
                    color = Utility.parseColor(it.collectionBgColor)
                }
            }
        }
        return color
    }

    val collectionTextColor: Int get() {
        var color = Color.parseColor("#F2F2F2")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionTextColor)) {
                    color = Utility.parseColor(it.collectionTextColor)
                }
            }
        }
        return color
    }

    fun getCollectionCaptionTextColor(): Int {
        var color = Color.parseColor("#F2F2F2")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionCaptionTextColor)) {
                    color = Utility.parseColor(it.collectionCaptionTextColor)
                }
            }
        }
        return color
    }

    fun getCollectionGridButtonBgColor(): Int {
        var color = Color.parseColor("#F2F2F2")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionGridButtonBgColor)) {
                    color = Utility.parseColor(it.collectionGridButtonBgColor)
                }
            }
        }
        return color
    }

    fun getCollectionGridButtonIconColor(): Int {
        var color = Color.parseColor("#D6D6D6")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionGridButtonIconColor)) {
                    color = Utility.parseColor(it.collectionGridButtonIconColor)
                }
            }
        }
        return color
    }

    fun getCollectionCellFillColor(): Int {
        var color = Color.BLACK
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionGridCellFillColor)) {
                    color = Utility.parseColor(it.collectionGridCellFillColor)
                }
            }
        }
        return color
    }

    fun getCollectionCellStrokeColor(): Int {
        var color = Color.parseColor("#F2F2F2")
        getCustomization()?.let {
            if(it.collectionSettingsEnabled) {
                if(Utility.isValidHexColorCode(it.collectionGridCellStrokeColor)) {
                    color = Utility.parseColor(it.collectionGridCellStrokeColor)
                }
            }
        }
        return color
    }

    /**
     * Returns one of three forms: "native" when the native flag is set, the custom URL with a
     * trailing slash, or the fixed "zallerio" string. "api/v1" becomes "api/v1/", while "api/v1/"
     * is kept. With no profile, the result is "zallerio".
     */
    fun getCustomEndpoint(): String {
        return getCustomization()?.let {
            // The native flag is checked before the custom endpoint, so it wins even when a custom
            // URL is enabled.
            if(useNativeEndpoint()) {
                "native"
            } else {
                if(it.enableCustomEndpoint) {
                    if(it.customEndpointUrl.endsWith("/")) {
                        it.customEndpointUrl
                    } else {
                        "${it.customEndpointUrl}/"
                    }
                } else {
                    "zallerio"
                }
            }
        } ?:"zallerio"
    }

    /**
     * This and the flags below read the profile directly, without any settings-group gate, and are
     * false when nothing is loaded.
     */
    fun useNativeEndpoint(): Boolean {
        return getCustomization()?.useNativeEndpoint ?: false
    }

    fun showNativeNewsletter(): Boolean {
        return getCustomization()?.showNativeNewsletter ?: false
    }

    fun showWebLogin(): Boolean {
        return getCustomization()?.showWebLogin ?: false
    }

    fun showSectionSlider(): Boolean {
        return getCustomization()?.showSectionSlider ?: false
    }

    fun showDarkStatusBar(): Boolean {
        return getCustomization()?.showDarkStatusBar ?: false
    }

    /**
     * Empty when no profile is loaded; callers that compare versions must handle the empty string.
     */
    val appMinVersion: String get() {
        return getCustomization()?.appMinVersion ?: ""
    }

    fun isHtmlMode(): Boolean {
        return getCustomization()?.htmlMode ?: false
    }

    /**
     * Each enable flag below has matching id getters. The ids return empty strings when no profile
     * is loaded, whatever the flag says.
     */
    fun enableChartBeatAnalytics(): Boolean {
        return getCustomization()?.enableChartBeatAnalytics ?: false
    }

    fun getChartBeatId(): String {
        return getCustomization()?.chartBeatId ?: ""
    }

    fun getChartBeatDomain(): String {
        return getCustomization()?.chartBeatDomain ?: ""
    }

    fun enableCustomerIO(): Boolean {
        return getCustomization()?.enableCustomerIO ?: false
    }

    fun getCustomerIOSiteId(): String {
        return getCustomization()?.customerIOSiteId ?: ""
    }

    fun getCustomerIOApiKey(): String {
        return getCustomization()?.customerIOApiKey ?: ""
    }

    fun enableOsana(): Boolean {
        return getCustomization()?.enableOsana ?: false
    }

    fun getOsanaCustomerId(): String {
        return getCustomization()?.osanaCustomerId ?: ""
    }

    fun getOsanaConfigId(): String {
        return getCustomization()?.osanaConfigId ?: ""
    }

    fun getOsanaDomain(): String {
        return getCustomization()?.osanaDomain ?: ""
    }

    fun hideEEditionPrintShare(): Boolean {
        return getCustomization()?.hidePrintShare ?: false
    }

    /**
     * Only the cache is reset, not Prefs. The next getter call parses the stored string again,
     * which picks up a newly saved profile.
     */
    fun clearData() {
        customization = null
    }
}
