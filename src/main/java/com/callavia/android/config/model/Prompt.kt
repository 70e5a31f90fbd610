/*
 * Holds a configured in-app prompt of kind UPGRADE or REVIEW and resolves its button texts,
 * falling back to string resources when a configured text is empty.
 */
package com.callavia.android.config.model

import android.content.Context
import com.callavia.android.R

data class Prompt(
    val type: Type,
    val id: String,
    val action: Int,
    val daysAfterInstall: Int,
    val title: String,
    val description: String,
    val requireUpgrade: Boolean = false,
    val feedbackLink: String = "",
    val simpleMode: Boolean = false,
    val daysAfterDismiss: Int,
    private val positiveTitle: String,
    private val positiveDescription: String,
    private val negativeTitle: String,
    private val negativeDescription: String
) {
    fun getPositiveTitle(context: Context): String {
        // ifEmpty runs the lambda only for a zero-length string, so a text of spaces is returned
        // as given.
        return positiveTitle.ifEmpty {
            context.getString(R.string.review_like_title)
        }
    }

    fun getPositiveDescription(context: Context): String {
        return positiveDescription.ifEmpty {
            context.getString(R.string.review_like_message)
        }
    }

    fun getNegativeTitle(context: Context): String {
        return negativeTitle.ifEmpty {
            context.getString(R.string.review_not_like_title)
        }
    }

    fun getNegativeDescription(context: Context): String {
        return negativeDescription.ifEmpty {
            context.getString(R.string.review_not_like_message)
        }
    }

    enum class Type {
        UPGRADE,
        REVIEW
    }
}
