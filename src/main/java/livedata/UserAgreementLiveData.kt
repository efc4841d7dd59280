package livedata

import androidx.lifecycle.MutableLiveData

/** Posted true when the user has read and accepted the agreement page. */
object UserAgreementLiveData {
    val a: MutableLiveData<Boolean> = MutableLiveData()
}
