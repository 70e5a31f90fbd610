/*
 * Loads one election's stats by id on the IO dispatcher and exposes the stats, a loading flag and
 * an error message as LiveData. loadItem sets the flag, asks the repository, posts either the
 * stats or the failure's message, and then clears the flag.
 */
package com.callavia.android.electiondetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ElectionDetailViewModel @Inject constructor(
    private val repository: ElectionDetailRepository
) : ViewModel() {

    private val _electionStats = MutableLiveData<ElectionStats>()
    val electionStats: LiveData<ElectionStats> get() = _electionStats

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: MutableLiveData<Boolean> get() = _isLoading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    /**
     * Posting null lets the observer clear an error it has already shown, so it is not shown
     * again.
     */
    fun consumeError() {
        _errorMessage.postValue(null)
    }

    fun loadItem(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.postValue(true)
            try {
                val data = this@ElectionDetailViewModel.repository.getElectionStats(id)
                _electionStats.postValue(data)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                _errorMessage.postValue(e.message ?: "Error")
            }
            // This runs after both the success path and the catch path, so a failed load also
            // resets the flag.
            isLoading.postValue(false)
        }
    }
}
