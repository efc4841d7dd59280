/* Stands in for the skin-manager library's Skinnable (shared.core.skin.manager.widget): a view that takes a skin's colours. */
package shared.core.skin.manager.widget

import shared.core.skin.manager.resource.SkinResources

interface Skinnable {
    fun apply(skinResources: SkinResources)
}
