/*
 * Turns Offer items into selectable subscription rows that show the first pricing phase's price
 * and billing period, a header image or title, and a bulleted description. Selection lives in
 * UserViewModel: a click writes selectedPosition, and each bind highlights the row whose
 * productDetails equals viewModel.selectedProduct.
 */
package com.callavia.android.user.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ItemPurchaseBinding
import com.callavia.android.user.UserViewModel
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility

class ProductAdapter(private val offers: List<Offer>, private val viewModel:UserViewModel) : RecyclerView.Adapter<ProductAdapter.ProductHolder>() {

    class ProductHolder(val binding:ItemPurchaseBinding) : RecyclerView.ViewHolder(binding.root) { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        return ProductHolder(ItemPurchaseBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val offer = offers[position]
        holder.binding.apply {
            // Only the first subscription offer and its first pricing phase are read; a null
            // anywhere in the chain leaves the price empty and passes an empty billing period to
            // getSubscriptionDescription.
            val pricePhase = offer.productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
            tvDescription.text = Utility.getSubscriptionDescription(root.context, pricePhase?.billingPeriod ?: "")
            tvPrice.text = pricePhase?.formattedPrice ?: ""

            // The image wins over buttonText; tvTitle is then INVISIBLE, not GONE, so it still
            // takes up layout space, while with neither value both views collapse.
            if (offer.image.isNotEmpty()) {
                tvTitle.visibility = View.INVISIBLE
                ivHeader.visibility = View.VISIBLE
                Picasso.get().load(offer.image).into(ivHeader)
            } else if (offer.buttonText.isNotEmpty()) {
                tvTitle.visibility = View.VISIBLE
                ivHeader.visibility = View.GONE
                tvTitle.text = offer.buttonText
            }
            else {
                tvTitle.visibility = View.GONE
                ivHeader.visibility = View.GONE
            }

            if (offer.description.isNotEmpty()) {
                tvOfferDescription.visibility = View.VISIBLE
                // Each "- " becomes a bullet entity before HTML parsing, so "- Ad free" renders as
                // a bulleted line.
                tvOfferDescription.text = Html.fromHtml(offer.description.replace("- ", "&#9679; "), Html.FROM_HTML_MODE_LEGACY)
            }
            else tvOfferDescription.visibility = View.GONE

            // A new drawable on every bind keeps recycled rows from carrying an old fill or
            // stroke; the radius is 8dp converted to pixels, but the stroke width 2 is raw pixels.
            val bg = GradientDrawable()
            bg.mutate()
            bg.cornerRadius = Utility.dpToPx(8F, root.context).toFloat()
            // Both branches set the same properties, so a recycled holder always drops the other
            // state.
            if (offer.productDetails == viewModel.selectedProduct) {
                bg.setColor(Utility.adjustColorAlpha(CustomizationConfig.buttonColor, 0.1F))
                bg.setStroke(2, CustomizationConfig.buttonColor)
                ivCircle.setImageResource(R.drawable.rb_checked)
                ivCircle.imageTintList = ColorStateList.valueOf(CustomizationConfig.buttonColor)
                tvPrice.setTextColor(CustomizationConfig.buttonColor)
            }
            else {
                bg.setColor(Utility.adjustColorAlpha(root.context.getColor(R.color.grey_text), 0.1F))
                bg.setStroke(2, root.context.getColor(R.color.grey_text))
                ivCircle.setImageResource(R.drawable.rb_unchecked)
                ivCircle.imageTintList = ColorStateList.valueOf(root.context.getColor(R.color.grey_text))
                tvPrice.setTextColor(Color.BLACK)
            }

            root.background = bg
            // The position is read at click time; the full rebind lets the previously selected row
            // lose its highlight.
            holder.itemView.setOnClickListener {
                viewModel.selectedPosition = holder.absoluteAdapterPosition
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = offers.size
}
