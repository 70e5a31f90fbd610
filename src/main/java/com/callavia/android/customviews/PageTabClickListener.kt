package com.callavia.android.customviews

import com.callavia.android.eedition.model.PageDetail

/**
 * Events from an e-edition page to the activity that holds the pager and its tabs.
 */
interface PageTabClickListener {
    fun onDoubleClicked()
    fun onSingleClicked()
    fun onUnSelectedTab()
    fun onSelectedTab()
    /**
     * One callback for both directions: show picks which.
     */
    fun onHideShowTabItem(show: Boolean)
    fun onShowCropDialog(pageDetail: PageDetail, pageAssetId: String)
}
