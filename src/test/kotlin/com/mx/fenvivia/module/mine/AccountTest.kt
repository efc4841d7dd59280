package com.mx.fenvivia.module.mine

import android.view.View
import com.mx.fenvivia.module.mine.component.DeleteBeforeDialog
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.mx.fenvivia.module.mine.viewmodel.FeedBackListViewModel
import configs.Constants
import org.junit.Assert.*
import org.junit.Test
import server.*
import testing.AppDriver
import testing.mine.*

/** Job 8 (logout, account deletion from the settings page) and job 6 (feedback). */
class AccountTest : MineTest() {
    private fun settings(button: Int) = open("/module_mine/index/setting").also { page ->
        until { page.v<View>(button).visibility == View.VISIBLE }
        tap(button, page)
    }

    @Test
    fun logoutMakesNewTourist() {
        home()
        member()
        val uid = Constants.UID
        settings(R.id.hw_mine_logout)
        until { Constants.IS_TOURIST && Constants.UID != uid }
        assertEquals(0, CommonRoutes.users.values.first { it.id.toString() == Constants.UID }.member)
    }

    /** The dialog's confirm → common/user/delete; stored as a deleted tourist. */
    @Test
    fun deleteAccount() {
        home()
        member()
        val user = CommonRoutes.users.values.first { it.member == 1 }
        settings(R.id.btn_log_off)
        tap(R.id.tv_know, dialog<DeleteBeforeDialog>())
        until { Constants.IS_TOURIST }
        assertEquals(1, user.deleted)
        assertTrue(UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser.isDelete)
    }

    /** A refused deletion (the server no longer knows the token) keeps the member stored. */
    @Test
    fun refusedDeletionKeepsTheMember() {
        home()
        member()
        val user = CommonRoutes.users.values.first { it.member == 1 }
        CommonRoutes.users.remove(user.token)
        settings(R.id.btn_log_off)
        tap(R.id.tv_know, dialog<DeleteBeforeDialog>())
        toasted("请先登录")
        assertFalse(Constants.IS_TOURIST)
        assertEquals(1, UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser.member)
    }

    /** An empty content is refused; a sent one is stored, closes the page and is listed back. */
    @Test
    fun feedback() {
        home()
        open("/module_mine/index")
        val page = open("/module_mine/index/feedback_send")
        tap(R.id.name_send, page)
        toasted("您还未填写意见反馈内容")
        type(R.id.content, "步数不准")
        type(R.id.contact, "qq:1")
        tap(R.id.name_send, page)
        until { AppDriver.route() == "/module_mine/index" }
        assertEquals("qq:1", MineRoutes.feedbacks.single().way)
        val list = FeedBackListViewModel()
        list.loadList()
        until { list.listLiveData.value?.list?.single()?.content == "步数不准" }
    }
}
