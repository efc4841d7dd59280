package events

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Posted true when the pages must reload their content. */
object RefreshEvent : MutableLiveData<Boolean>() {
    fun subscribe(owner: LifecycleOwner, observer: Observer<Boolean>) = observe(owner, observer)
}
