/*
 * Runs the user center screen: it loads the stored online user, shows the avatar, name and account
 * buttons, and wires each row's click to navigation, clipboard copy, cache clearing, logout or
 * account deletion. Setup starts in onFragmentFirstVisible, which calls initUser, initData and
 * initView in turn; all of them look views up through requireView. Avatar and button state always
 * come from updateUserUI, which reads the database on IO and writes views on Main. UserLiveData
 * and WxBindStateLiveData feed it from outside, and the activity-scoped UserInfoViewModel is
 * shared with other fragments of the same activity.
 */
package com.zm.sport_zy.fragment.v2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mx.fenvivia.module.mine.component.DeleteBeforeDialog
import com.mx.fenvivia.module.mine.model.MinelistEntity
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.util.ScreenUtils
import com.zm.sport_zy.R
import component.XYScrollView
import configs.Constants
import configs.H5
import configs.load
import data.UserInfoEntity
import helper.tools.media.image.loader.cache.disk.GlideCache
import helper.user.entry.data.UserCenterEntries
import hooks.lifecycle.bindCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.UserLiveData
import livedata.WxBindStateLiveData

public class UserCenterFragment : BaseFragment() {
    /**
     * Scoped to BaseActivity.activity, so every fragment asking that activity gets the same
     * UserInfoViewModel and sees the same userInfoBus; lazy, so it is first built when a method or
     * the delete click touches it.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.activity).get(UserInfoViewModel::class.java)
    }
    var menuList: ArrayList<MinelistEntity> = arrayListOf()
    /**
     * 33f * 2f gives 66dp, turned into pixels and used as the corner radius of every remote avatar
     * load.
     */
    private val cornerRadius = ScreenUtils.dpToPx(33f * 2f)
    /**
     * Built once with the fragment and reused for every show; the delete click reads viewModel
     * only when tapped.
     */
    private val deleteDialog: DeleteBeforeDialog = DeleteBeforeDialog.newInstance().apply {
        setTips("账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?")
        setDeleteClick {
            viewModel.deleteUser()
        }
    }

    private fun showDeleteDialog() {
        try {
            // Dismissing an instance that is already added before showing it again keeps the same
            // fragment from being added twice; any Throwable from dismiss or show is dropped.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "showDelete")
        } catch (e: Throwable) {
        }
    }

    private fun initData() {
        // Assigns a fresh list rather than appending, so a second call does not duplicate entries.
        menuList = UserCenterEntries.getList()
    }

    private fun initUser() {
        // The emitted value is ignored; every emission triggers a full reload from the database.
        UserLiveData.observe(this, Observer {
            updateUserUI()
        })

        //获取微信信息
        WxBindStateLiveData.observe(this, Observer {
            // Skipped unless resumed, and only a zero errorCode replaces the avatar with head_img,
            // using the same corner radius as updateUserUI.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    load(
                        requireView().findViewById(R.id.image_head_image),
                        it.head_img,
                        null,
                        null,
                        cornerRadius
                    )
                    requireView().findViewById<ImageView>(R.id.image_head_image).invalidate()
                }
            }
        })

        bindCallback(this) { }
        // Fills the UI once now instead of waiting for the first UserLiveData emission.
        updateUserUI()
        requireView().findViewById<TextView>(R.id.btn_log_off).setOnClickListener {
            showDeleteDialog()
        }
    }


    private fun initView() {
        requireView().findViewById<XYScrollView>(R.id.sv_xy).setOnClickXYListenr(ScrollListener())


        //我的中心
        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_info).setOnClickListener {
            // A tourist is sent to the login page and a signed-in user to the personal center.
            if (Constants.IS_TOURIST) {
                //游客登录
                router.push("/module_mine/index/login")
            } else {
                router.push("/module_mine/index/mycenter")
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_body).setOnClickListener {
            router.push(
                "/module_task/page",
                mapOf(
                    "url" to H5.STEP_COUNT_URL
                )
            )
        }

        // Acts only while resumed; the sole visible effect is a toast when member is 0,
        // need_bind_phone is false and isDelete is true.
        viewModel.userInfoBus.observe(this, Observer {
            if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@Observer
            }

            if (it.member == 0) {//未登录
                if (it.need_bind_phone) {
                } else if (!it.isDelete) {//未注销
                } else {
                    toast("账号已注销")
                }
            } else {
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_line_us).setOnClickListener {
            // The copied text is whatever qq_text shows at click time; with the text set below,
            // the clipboard gets 123456789, labelled with Constants.PACKAGE_NAME.
            val cm = BaseActivity.activity?.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            val copyText = requireView().findViewById<TextView>(R.id.qq_text)
            val mClipData =
                ClipData.newPlainText(
                    Constants.PACKAGE_NAME,
                    copyText.text.toString().substringAfter("qq:")
                )
            cm.setPrimaryClip(mClipData)
            toast("复制QQ号成功")
        }
        // Set after the listener is attached. The copy reads the text at click time and keeps
        // only the number after "qq:".
        requireView().findViewById<TextView>(R.id.qq_text).text = "加qq:123456789"

        //清理缓存
        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_clear_cache).setOnClickListener {
            // Confirming shows the loading bar, clears the disk cache off the main thread, then
            // hides the bar and toasts on Main; view?. lookups tolerate a view destroyed in
            // between.
            val builder = AlertDialog.Builder(BaseActivity.activity)
            builder.setPositiveButton(
                "确认"
            ) { _, _ ->
                view?.findViewById<ProgressBar>(R.id.progressbar_loading)
                    ?.setVisibility(View.VISIBLE)
                // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the cache
                // clear stays off the UI thread.
                GlobalScope.launch {
                    GlideCache.clearDiskCache(BaseActivity.activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        view?.findViewById<ProgressBar>(R.id.progressbar_loading)
                            ?.setVisibility(View.GONE)
                        toast("缓存清理完成")
                    }
                }
            }.setNegativeButton("取消", null)
                .setTitle("确定要删除所有缓存？")
                .show()
        }


        //关于我们
        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_about).setOnClickListener {
            router.push("/module_mine/index/about")
        }
        //退出
        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_logout).setOnClickListener {
            viewModel.logOut()
        }

    }

    private fun updateUserUI() {
        // Runs on Main but reads onlineUser on IO; a null user or a missing or finishing activity
        // leaves the screen unchanged.
        GlobalScope.launch(Dispatchers.Main) {
            val data =
                withContext(Dispatchers.IO) {
                    UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser
                }

            if (data != null && activity != null && !activity!!.isFinishing) {
                // Empty or null head_img falls back to a bundled drawable: SEX 1 gives the male
                // image, any other value the female one.
                if (data.head_img.isNullOrEmpty()) {
                    if (Constants.SEX == 1) {
                        view?.findViewById<ImageView>(R.id.image_head_image)
                            ?.let {
                                load(it, com.mx.fenvivia.module.mine.R.drawable.img_head_man)
                            }
                    } else {
                        view?.findViewById<ImageView>(R.id.image_head_image)
                            ?.let {
                                load(it, com.mx.fenvivia.module.mine.R.drawable.img_head_woman)
                            }
                    }
                } else {
                    view?.findViewById<ImageView>(R.id.image_head_image)
                        ?.let {
                            load(
                                it,
                                data.head_img,
                                null,
                                null,
                                cornerRadius
                            )
                        }
                }
                // Only member 1 shows the logout row and log-off button; any other value hides
                // both.
                if (data.member == 1) {
                    view?.findViewById<ViewGroup>(R.id.hw_mine_logout)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(R.id.btn_log_off)?.visibility =
                        View.VISIBLE
                } else {
                    view?.findViewById<ViewGroup>(R.id.hw_mine_logout)?.visibility =
                        View.GONE
                    view?.findViewById<TextView>(R.id.btn_log_off)?.visibility =
                        View.GONE
                }
                // Set last, after the avatar and buttons, and only when a user row exists.
                view?.findViewById<TextView>(R.id.txt_username)?.text =
                    data.user_name
            }
        }


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; container only supplies layout params.
        return inflater.inflate(R.layout.review_user_center_fragment, container, false)
    }

    /**
     * Receives scroll-view click coordinates but does nothing with them.
     */
    class ScrollListener : XYScrollView.OnClickXYListener {
        override fun onClickXY(x: Int, y: Int) {
        }
    }

    /**
     * viewModel.initUser runs before the observers are registered; the three init steps need the
     * view to exist.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        viewModel.initUser()
        initUser()
        initData()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Adds nothing to the base class's visibility handling.
     */
    override fun onVisible() {
        super.onVisible()

    }
}
