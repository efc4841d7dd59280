/* Stands in for the skin-manager library (shared.core.skin.manager) that no registry serves: no skin is loaded, so views use the app's own colours. */
package shared.core.skin.manager

import shared.core.skin.manager.resource.SkinResources

class ZMSkinManager private constructor() {
    /** The resources of the skin in use; null while no skin is loaded. */
    var skinResources: SkinResources? = null

    companion object {
        private val instance = ZMSkinManager()

        @JvmStatic
        fun getInstance(): ZMSkinManager = instance
    }
}
