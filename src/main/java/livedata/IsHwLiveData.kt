package livedata

import androidx.lifecycle.MutableLiveData

/** true while the app runs as the Huawei review version (from common/huawei/switchStatus). */
object IsHwLiveData : MutableLiveData<Boolean>()
