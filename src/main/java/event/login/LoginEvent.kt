package event.login

import androidx.lifecycle.MutableLiveData

/** The login state: true once a member logged in, false for a tourist or after logout (see state.LoginState). */
object LoginEvent : MutableLiveData<Boolean>()
