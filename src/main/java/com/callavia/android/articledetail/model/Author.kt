package com.callavia.android.articledetail.model

import android.os.Parcel
import android.os.Parcelable

/** An article's author; Parcelable so AuthorActivity can take it as an intent extra. */
data class Author(
    val id: String,
    val screenName: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val title: String,
    val avatarUrl: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeStringList(listOf(id, screenName, firstName, lastName, email, title, avatarUrl))

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(source: Parcel) =
            source.createStringArrayList()!!.let { Author(it[0], it[1], it[2], it[3], it[4], it[5], it[6]) }

        override fun newArray(size: Int) = arrayOfNulls<Author>(size)
    }
}
