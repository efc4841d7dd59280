package service

import com.zm.common.router.KueRouterService

/** The mine module's provider (/mine/service). */
interface IMineService : KueRouterService {
    /** Gets a new temporary (tourist) account from the server and saves it; true on success. Runs the request off the main thread. */
    suspend fun initUserTemp(): Boolean

    /** Starts the WeChat login. */
    fun wechatLogin()
}
