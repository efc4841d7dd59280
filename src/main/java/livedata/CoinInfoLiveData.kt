package livedata

import androidx.lifecycle.MutableLiveData

/** Posted (with the time of the request) when the user's coin balance changed and must be loaded again. */
object CoinInfoLiveData : MutableLiveData<Long>() {
    fun refresh() = postValue(System.currentTimeMillis())
}
