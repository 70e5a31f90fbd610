/*
 * Renders Offer items as grid tiles showing the first pricing phase's price and billing period,
 * plus buttonText as the title. A tile gets the check icon when its productDetails equals
 * viewModel.selectedProduct, and a click stores the tapped position in the view model and rebinds
 * every tile.
 */
package com.callavia.android.user.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.databinding.ItemSubscriptionSquareBinding
import com.callavia.android.user.UserViewModel
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.Utility

class ProductSquareAdapter(private val offers: List<Offer>, private val viewModel:UserViewModel) : RecyclerView.Adapter<ProductSquareAdapter.ProductHolder>() {

    class ProductHolder(val binding:ItemSubscriptionSquareBinding) : RecyclerView.ViewHolder(binding.root) { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        return ProductHolder(ItemSubscriptionSquareBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val offer = offers[position]
        holder.binding.apply {
            val pricePhase = offer.productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
            tvDescription.text = Utility.getSubscriptionDescription(root.context, pricePhase?.billingPeriod ?: "")
            tvPrice.text = pricePhase?.formattedPrice ?: ""

            // There is no image fallback here; an empty buttonText just leaves an empty title.
            tvTitle.text = offer.buttonText

            // The divider below depends on the bind position: on a tablet, 4 % 3 = 1 shows it,
            // while on a phone, 4 % 2 = 0 hides it.
            ivSelected.setImageResource(if (offer.productDetails == viewModel.selectedProduct) R.drawable.ic_check_circle else R.drawable.circle_gray)
            // No divider for the first item of each row (3 columns on tablets, 2 otherwise)
            divider.visibility = if (Utility.isTablet(root.context) && ((position % 3) > 0) || (!Utility.isTablet(root.context) && ((position % 2) > 0))) View.VISIBLE else View.GONE

            // The full rebind is needed so the formerly checked tile switches back to the gray
            // circle.
            holder.itemView.setOnClickListener {
                viewModel.selectedPosition = holder.absoluteAdapterPosition
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = offers.size
}
