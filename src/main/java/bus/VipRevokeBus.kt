package bus

import androidx.lifecycle.MutableLiveData

/** Posted false when the user's VIP membership was revoked. */
object VipRevokeBus : MutableLiveData<Boolean>()
