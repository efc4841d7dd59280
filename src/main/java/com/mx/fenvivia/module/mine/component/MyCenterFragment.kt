/*
 * Shows the user's profile menu as a RecyclerView list built from user info mapped by
 * MenuListMapper, and reacts to account and WeChat binding events. All observers are registered
 * once, when the fragment first becomes visible: mapped user info replaces menuList and rebuilds
 * the adapter, the user-info bus can close the screen, and WeChat bind results patch two rows in
 * place. Row clicks come back through onItemClick, which starts WeChat login or shows a notice
 * depending on the row's title and text.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.adapter.MinelistAdapter
import com.mx.fenvivia.module.mine.model.MinelistEntity
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.KueRouter

import app.mine.center.menu.list.mapper.MenuListMapper

import kotlinx.android.synthetic.main.fragment_my_center.*

import livedata.WxBindStateLiveData

import service.IMineService

@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment(), OnItemClickListener<MinelistEntity> {

    /**
     * Scoped to BaseActivity.activity, so the same UserInfoViewModel instance is shared with other
     * screens of that activity rather than owned by this fragment.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(BaseActivity.activity).get(UserInfoViewModel::class.java)
    }
    var menuList: List<MinelistEntity> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_my_center, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        closeSoftInput()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        toolbar?.setNavigationOnClickListener {
            router.back()
        }
        // A null emission keeps the previous menuList, but the adapter and layout manager are
        // still rebuilt on every emission.
        viewModel.mappedUserInfo.observe(this) { userInfo ->
            userInfo?.let {
                menuList = MenuListMapper.map(it) // 使用映射后的列表
            }

            val adapter = MinelistAdapter(menuList, router)
            adapter.setOnItemClickListener(this)

            recycler_mine.adapter = adapter
            recycler_mine.layoutManager = LinearLayoutManager(context)
        }
        viewModel.resetUserInfoTrigger()
        viewModel.userInfoBus.observe(this) {
            // Closes the screen when member is 0 and no phone binding is required.
            if (it.member == 0 && !it.need_bind_phone) {
                router.back()
            }
        }
        WxBindStateLiveData.state.observe(this) {
            // Emissions arriving while the fragment is started but not resumed are ignored, not
            // queued.
            if (this.lifecycle.currentState == Lifecycle.State.RESUMED) {
                // ✅ 绑定失败
                if (it.errorCode == null || it.errorCode != 0) {
                    snackbar(rootView, it.errorMessage)
                    return@observe
                }
                // ✅ 绑定成功
                it.head_img?.let { img ->
                    menuList[0].rightImg = img
                }
                // Row 0 gets the returned head image, if any, and row 4 is marked bound, which
                // also stops onItemClick from starting login for it.
                menuList[4].rightText = "已绑定"
                recycler_mine.adapter?.notifyDataSetChanged()
                toast("绑定微信成功！")
            }
        }
    }

    override fun onItemClick(item: MinelistEntity?, view: View, position: Int) {
        // A WeChat row only triggers login while its text is still "未绑定".
        if (item?.title == "微信" && item?.rightText == "未绑定") {
            (KueRouter.service("/mine/service") as IMineService).wechatLogin()
        } else if (item?.title == "头像") {
            toast("暂不支持修改~")
        }
    }
}
