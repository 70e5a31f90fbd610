/*
 * Holds one candidate's race result, including vote count and percentage.
 */
package com.callavia.android.feed.model

data class RaceCandidate(
    val uuid: String,
    val name: String,
    val photoUrl: String,
    val incumbent: Boolean,
    val totalVotes: Int,
    val votesPercentage: Double
)
