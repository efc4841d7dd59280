package livedata

import androidx.lifecycle.MutableLiveData

/** Posted true when the user leaves the agreement page. */
object UserAgreementLiveData {
    val pageClosed: MutableLiveData<Boolean> = MutableLiveData()
}
