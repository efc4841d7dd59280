package livedata

import androidx.lifecycle.LiveData
import data.BaseEntity
import data.UserInfoEntity

/**
 * Result of binding WeChat (common/bind/wx): errorCode 0 = bound, with the user's head_img.
 * A failed request (null) arrives as an entity with errorCode -1.
 */
object WxBindStateLiveData : LiveData<UserInfoEntity>() {
    val liveData: LiveData<UserInfoEntity> get() = this
    val state: LiveData<UserInfoEntity> get() = this

    fun postValue(entity: BaseEntity?) {
        val user = entity as? UserInfoEntity ?: UserInfoEntity().also {
            it.errorCode = entity?.errorCode ?: -1
            it.errorMessage = entity?.errorMessage ?: "绑定失败，网络错误"
        }
        super.postValue(user)
    }
}
