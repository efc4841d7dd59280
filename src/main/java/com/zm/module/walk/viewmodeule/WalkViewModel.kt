package com.zm.module.walk.viewmodeule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import com.zm.module.walk.data.WidgetCheck
import configs.get
import configs.getHttp

class WalkViewModel : ViewModel() {
    private val widgetCheck = MutableLiveData<WidgetCheck?>()

    fun widgetCheckLiveData(): LiveData<WidgetCheck?> = widgetCheck

    /** Asks the server whether the desktop-widget prompt should be shown; a failure posts null. */
    fun requestWidgetCheck() {
        Kue.kue.getHttp().post {
            url = "walk/widget/check"
            then { widgetCheck.postValue(it.get<WidgetCheck>()) }
            catch { widgetCheck.postValue(null) }
        }
    }
}
