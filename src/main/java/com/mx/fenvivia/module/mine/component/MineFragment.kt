/*
 * Shows the "mine" tab: avatar, user name or login button, a VIP card and a two-entry menu list.
 * On first visibility it initializes the shared view model, registers observers and then sets up
 * the views. User, VIP and bind events all lead into updateUserUI, which reads the online user
 * from the local database off the main thread. Depending on login state it then either calls
 * fetchVipInfo or posts a non-VIP value to vipInfo. The vipInfo observer fills in the VIP card and
 * its click target, and the review flag in Constants hides the VIP group entirely.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.adapter.MinelistAdapter
import com.mx.fenvivia.module.mine.model.MinelistEntity
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.router.KueRouter
import com.zm.common.util.LogUtils
import com.zm.common.util.ScreenUtils
import configs.Constants
import configs.H5
import configs.getSp
import configs.load
import data.VipInfo
import app.tracking.EventTracker
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import bus.VipRevokeBus

@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {

    /**
     * Scoped to the activity from BaseActivity.getActivity(), so the instance is shared with
     * anything else using that activity; being lazy, it is created when onFragmentFirstVisible
     * first touches it.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(BaseActivity.getActivity()).get(UserInfoViewModel::class.java)
    }

    /**
     * Avatar size in pixels, passed to load for both the database avatar and the bind-event
     * avatar.
     */
    private val dp45 = ScreenUtils.dpToPx(45f)

    private val menuList by lazy { arrayListOf<MinelistEntity>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * initView runs after initUser, but updateUserUI only applies its result after the IO read
     * finishes, so initView's hidden defaults for name and login button are normally overwritten
     * by that later result.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        viewModel.initUser()
        initUser()
        initView()
    }

    /**
     * Appends to menuList without clearing it, so every call adds both entries again; initView
     * calls it once, and only when recycler_mine exists.
     */
    private fun initListData() {
        MinelistEntity().let {
            it.title = "我的客服"
            it.router = "/module_task/index"
            // Only the first entry carries a parameter map; the settings entry has none.
            it.map = mapOf(
                    "url" to H5.SERVICE_URL
            )
            it.icon = R.drawable.ic_onle_feedback
            menuList.add(it)
        }
        MinelistEntity().let {
            it.title = "设置"
            it.router = "/module_mine/index/setting"
            it.icon = R.drawable.ic_setting
            menuList.add(it)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String = "wd_page"

    /**
     * Tracks each time the tab becomes visible, unlike the one-time setup in
     * onFragmentFirstVisible.
     */
    override fun onVisible() {
        super.onVisible()
        EventTracker.trackParams("wd_s")
    }


    /**
     * All observers use the fragment as lifecycle owner and call requireView, so they depend on
     * the view existing whenever they fire.
     */
    private fun initUser() {
        UserLiveData.liveData.observe(
                this, {
            LogUtils.tag("VIP").d("用户状态变更")
            updateUserUI()
        }
        )

        LiveEventBus.get<Any>("vip_status_need_change").observe(this, {
            LogUtils.tag("VIP").d("需要网络更新会员状态")
            updateUserUI()
        })

        // Only an explicit false revokes VIP: it removes is_vip from shared preferences, posts a
        // non-VIP value to vipInfo and broadcasts vip_status_changed as false; true or null is
        // ignored.
        VipRevokeBus.observe(this, {
            if (it == false) {
                getSp(Kue.kue)
                        .edit()
                        .remove("is_vip")
                        .apply()
                viewModel.vipInfo.postValue(
                        VipInfo.generateNotVipInfo()
                )
                // 需要改变会员状态
                LiveEventBus.get<Boolean>("vip_status_changed").post(false)
            }
        })

        WxBindStateLiveData.liveData.observe(
                this, {
            // Bind results that arrive while the fragment is not resumed are dropped here, and the
            // avatar changes only when errorCode is 0.
            if (lifecycle.currentState == Lifecycle.State.RESUMED)
                if (it.errorCode == 0) {
                    load(requireView().findViewById<ImageView>(R.id.image_head_image), it.head_img, null, null, dp45)
                    requireView().findViewById<ImageView>(R.id.image_head_image).invalidate()
                }
        }
        )

        // Each emission resets vip_group visibility from the review flag, and a null value is
        // rendered as non-VIP.
        viewModel.vipInfo.observe(this, { info ->
            requireView().findViewById<Group>(R.id.vip_group).visibility = if (!isReviewVersion()) View.VISIBLE else View.GONE
            if (!isReviewVersion()) {
                var vipInfo = info
                if (vipInfo == null) {
                    vipInfo = VipInfo.generateNotVipInfo()
                }
                requireView().findViewById<TextView>(R.id.txt_vip_desc).visibility = if (!vipInfo.isVip) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.iv_vip).visibility = if (vipInfo.isVip) View.VISIBLE else View.GONE
                if (vipInfo.isVip) {
                    requireView().findViewById<TextView>(R.id.tv_title1).text = "会员有效期：" + vipInfo.time
                    requireView().findViewById<TextView>(R.id.tv_title2).text = "会员特权持续升级，敬请期待~"
                    requireView().findViewById<ImageView>(R.id.iv_vip_icon).setImageResource(R.drawable.ic_vip)
                    requireView().findViewById<ImageView>(R.id.iv_vip_status).setImageResource(R.drawable.ic_vip_status_xf)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_title1).text = "恭喜您"
                    requireView().findViewById<TextView>(R.id.tv_title2).text = "被会员卡砸中"
                    requireView().findViewById<ImageView>(R.id.iv_vip_icon).setImageResource(R.drawable.ic_vip_un)
                    requireView().findViewById<ImageView>(R.id.iv_vip_status).setImageResource(R.drawable.ic_vip_status_un)
                }

                // The listener is replaced on every emission and captures that emission's vipInfo.
                // The login state is read from the database at click time, and a missing user
                // counts as logged out. comefrom is 4 for a logged-in VIP, 2 for a logged-in
                // non-VIP and 3 when not logged in, tracked as "2" or "1".
                requireView().findViewById<ImageView>(R.id.iv_vip_status).setOnClickListener {
                    val isLogin = UserDatabaseHelper.getInstance().userDatabase.userInfoDao().getOnlineUser()?.isLogin
                            ?: false
                    if (isLogin) {
                        KueRouter.push(
                                "/module_walk/vip",
                                mapOf("__url__" to "https://h5.app.example/vip", "comefrom" to if (vipInfo.isVip) 4 else 2)
                        )
                        EventTracker.trackParams("wd_vip", "2")
                    } else {
                        KueRouter.push(
                                "/module_walk/vip",
                                mapOf("__url__" to "https://h5.app.example/vip", "comefrom" to 3)
                        )
                        EventTracker.trackParams("wd_vip", "1")
                    }
                }
            }
        })

        // Forces one refresh even if no observed source has a value yet, and sets the group
        // visibility even if vipInfo never emits.
        updateUserUI()
        requireView().findViewById<Group>(R.id.vip_group).visibility = if (!isReviewVersion()) View.VISIBLE else View.GONE
    }

    /**
     * Read on every call, so a change to the flag shows up on the next vipInfo emission.
     */
    private fun isReviewVersion(): Boolean {
        return Constants.DYNAMIC_REVIEW_STATE
    }


    private fun initView() {
        txt_username.visibility = View.GONE
        btn_login.visibility = View.GONE

        txt_vip_desc.visibility = View.GONE

        // If the synthetic lookup yields null, the menu data is never built and no adapter is set.
        recycler_mine?.let { it ->
            initListData()
            it.isNestedScrollingEnabled = false
            // The adapter receives the same list instance and the fragment's router.
            it.adapter = MinelistAdapter(menuList, router)
            it.layoutManager = LinearLayoutManager(it.context)
        }

        btn_login.setOnClickListener {
            router.push("/module_mine/index/login")
            EventTracker.trackParams("wd_l")
        }

        // Tourists are sent to login; everyone else goes to the personal center.
        image_head_image.setOnClickListener {
            if (Constants.IS_TOURIST) {
                router.push("/module_mine/index/login")
            } else {
                router.push("/module_mine/index/mycenter")
            }
        }

    }

    /**
     * Runs on GlobalScope rather than a lifecycle scope, so the result can arrive after the view
     * is gone; that is why every view access here is null-safe. Example: a user with an empty
     * head_img and SEX 1 gets the man drawable, and any other SEX value gets the woman drawable.
     */
    private fun updateUserUI() {
        GlobalScope.launch(Dispatchers.Main) {
            val userInfoEntity =
                    withContext(Dispatchers.IO) {
                        UserDatabaseHelper.getInstance().userDatabase.userInfoDao().getOnlineUser()
                    }
            if (userInfoEntity != null) {
                // A null activity makes this comparison false, so the whole UI update is skipped,
                // just as it is for a finishing activity.
                if (activity?.isFinishing == false) {
                    if (!userInfoEntity.head_img.isNullOrEmpty()) {
                        image_head_image?.let { image ->
                            load(
                                    image, userInfoEntity.head_img, null, null, dp45
                            )
                        }
                    } else if (Constants.SEX == 1) {
                        image_head_image?.let { image ->
                            load(
                                    image, R.drawable
                                    .img_head_man
                            )
                        }
                    } else {
                        image_head_image?.let { image ->
                            load(
                                    image, R.drawable
                                    .img_head_woman
                            )
                        }
                    }

                    txt_username?.let { txt ->
                        txt.text = userInfoEntity.user_name
                    }

                    // Logged-in users trigger viewModel.fetchVipInfo; anyone else gets a non-VIP
                    // value posted, which the vipInfo observer then renders.
                    if (userInfoEntity.isLogin) {
                        btn_login?.isGone = true
                        txt_username?.isGone = false
                        viewModel.fetchVipInfo()
                    } else {
                        btn_login?.isGone = false
                        txt_username?.isGone = true
                        viewModel.vipInfo.postValue(VipInfo.generateNotVipInfo())
                    }
                }
            } else {
                // With no online user row, the login button is shown through view lookups that do
                // nothing if the view is already destroyed, and the VIP card falls back to
                // non-VIP.
                view?.findViewById<TextView>(R.id.btn_login)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.txt_username)?.visibility = View.GONE
                viewModel.vipInfo.postValue(VipInfo.generateNotVipInfo())
            }
        }
    }

}
