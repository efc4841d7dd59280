package state

import androidx.lifecycle.LiveData
import event.login.LoginEvent

/** Updates the login state that event.login.LoginEvent delivers. */
object LoginState {
    val loginState: LiveData<Boolean> get() = LoginEvent

    fun update(loggedIn: Boolean) = LoginEvent.postValue(loggedIn)
}
