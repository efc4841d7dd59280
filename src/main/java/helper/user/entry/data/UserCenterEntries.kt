/*
 * Builds the rows of the user centre menu, each with a title, an optional route and optional route
 * parameters.
 */
package helper.user.entry.data

import com.mx.fenvivia.module.mine.model.MinelistEntity
import configs.H5

/** The entries of the sport user centre, in screen order. */
object UserCenterEntries {
    /**
     * The step-count row opens the task web page with H5's step URL; the contact and cache rows
     * have no router.
     */
    fun getList(): ArrayList<MinelistEntity> = arrayListOf(
        entry("我的步数", "/module_task/page", mapOf("url" to H5.STEP_COUNT_URL)),
        entry("联系我们", null),
        entry("清除缓存", null),
        entry("关于我们", "/module_mine/index/about")
    )

    private fun entry(title: String, router: String?, map: Map<String, String>? = null) = MinelistEntity().also {
        it.title = title
        it.router = router
        it.map = map
    }
}
