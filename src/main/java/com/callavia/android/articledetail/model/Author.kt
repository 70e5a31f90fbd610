/*
 * Carries an article's author between screens as a Parcelable. writeToParcel writes the seven
 * strings in constructor order and CREATOR reads seven strings back in that same order, so both
 * lists must change together when a field is added, removed or moved.
 */
package com.callavia.android.articledetail.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An article's author. Parcelable, as AuthorActivity receives it in its intent.
 */
data class Author(
    val id: String,
    val screenName: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val title: String,
    val avatarUrl: String
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(id, screenName, firstName, lastName, email, title, avatarUrl).forEach(dest::writeString)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Author> {
            override fun createFromParcel(source: Parcel): Author {
                // A null string read from the parcel becomes empty, to fit the non-null fields.
                val s = List(7) { source.readString().orEmpty() }
                return Author(s[0], s[1], s[2], s[3], s[4], s[5], s[6])
            }

            override fun newArray(size: Int) = arrayOfNulls<Author>(size)
        }
    }
}
