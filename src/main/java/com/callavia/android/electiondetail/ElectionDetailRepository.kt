package com.callavia.android.electiondetail

/**
 * The data source for election detail. The call suspends and must be made from a coroutine.
 */
interface ElectionDetailRepository {

    /**
     * In the shown implementation, a response that cannot be parsed surfaces as an exception
     * thrown from this call.
     */
    suspend fun getElectionStats(id: String): ElectionStats
}
