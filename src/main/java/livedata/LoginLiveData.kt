package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** State of a WeChat login: 0 = running, 1 = logged in, 2 = failed. */
object LoginLiveData : MutableLiveData<Int>() {
    val loginState: LiveData<Int> get() = this
}
