package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Set (to 0) whenever the saved user changes; observers reload the user. */
object UserLiveData : MutableLiveData<Int>() {
    val liveData: LiveData<Int> get() = this
}
