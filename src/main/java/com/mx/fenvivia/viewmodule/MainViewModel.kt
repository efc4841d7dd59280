package com.mx.fenvivia.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mx.fenvivia.data.BadgeConfigEntity
import com.mx.fenvivia.data.InitStepEntity
import com.mx.fenvivia.data.NavTabEntity
import com.mx.fenvivia.data.ShareConfigEntity
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.get
import configs.getArray
import configs.getHttp
import configs.getSp
import data.UserInfoEntity

/**
 * Data of the splash and the home screen. The splash leaves when [navTabs] emits on the activity's
 * instance: [loadBadgeConfig] (the splash's last step) loads the badge numbers and then the tabs;
 * the home screen reads the same tabs through [navTabData] and [loadNavTabs].
 */
class MainViewModel : ViewModel() {
    private val tag = "MainViewModel"

    /** The bottom tabs the server lists. */
    val navTabs: LiveData<List<NavTabEntity>> = MutableLiveData()

    /** Badge numbers of the tabs, by tab path. */
    val badgeConfig: LiveData<BadgeConfigEntity> = MutableLiveData()

    /** The step count the day starts from. */
    val initStep: LiveData<Int> = MutableLiveData()

    /** true when the saved user's info loaded, false when it failed. */
    val userInfoLiveData: LiveData<Boolean> = MutableLiveData()

    private val shareConfig = MutableLiveData<ShareConfigEntity>()

    fun navTabData(): LiveData<List<NavTabEntity>> = navTabs

    fun shareConfigData(): LiveData<ShareConfigEntity> = shareConfig

    /** Loads the tabs; an unchanged list is not sent again, so the pages of the tabs are made once. */
    fun loadNavTabs() {
        Kue.kue.getHttp().post {
            url = "common/nav_tabs"
            then {
                val list = getArray(it, NavTabEntity::class.java)
                if (list != navTabs.value) (navTabs as MutableLiveData).value = list
            }
            catch { e -> LogUtils.tag(tag).d("nav tabs failed: ${e.message}") }
        }
    }

    fun loadShareConfig() {
        Kue.kue.getHttp().post {
            url = "common/share_config"
            then { shareConfig.value = it.get<ShareConfigEntity>() }
            catch { e -> LogUtils.tag(tag).d("share config failed: ${e.message}") }
        }
    }

    /** Loads the badge numbers of the tabs, then the tabs themselves. */
    fun loadBadgeConfig() {
        Kue.kue.getHttp().post {
            url = "common/badge_config"
            then {
                (badgeConfig as MutableLiveData).value = it.get<BadgeConfigEntity>()
                loadNavTabs()
            }
            catch { e ->
                LogUtils.tag(tag).d("badge config failed: ${e.message}")
                loadNavTabs()
            }
        }
    }

    /** Loads today's starting step count and saves it with the time (InitStep, InitStepSaveTime). */
    fun loadInitStep() {
        Kue.kue.getHttp().post {
            url = "walk/init_step"
            then {
                val step = it.get<InitStepEntity>().step
                getSp(Kue.kue).edit().putInt("InitStep", step)
                    .putLong("InitStepSaveTime", System.currentTimeMillis()).apply()
                (initStep as MutableLiveData).value = step
            }
            catch { e -> LogUtils.tag(tag).d("init step failed: ${e.message}") }
        }
    }

    /** The splash's first data: the starting step count saved today, or else asked from the server. */
    fun initData() {
        val sp = getSp(Kue.kue)
        val time = sp.getLong("InitStepSaveTime", 0)
        if (time != 0L && android.text.format.DateUtils.isToday(time)) {
            (initStep as MutableLiveData).value = sp.getInt("InitStep", 0)
        } else {
            loadInitStep()
        }
    }

    /** Loads the saved user's info (common/user); [userInfoLiveData] tells whether it came. */
    fun loadUserInfo() {
        Kue.kue.getHttp().post {
            url = "common/user"
            then {
                val user = runCatching { it.get<UserInfoEntity>() }.getOrNull()
                (userInfoLiveData as MutableLiveData).value = it.errorCode == 0 && user != null
            }
            catch { (userInfoLiveData as MutableLiveData).value = false }
        }
    }
}
