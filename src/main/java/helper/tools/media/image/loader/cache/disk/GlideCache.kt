package helper.tools.media.image.loader.cache.disk

import android.content.Context
import com.bumptech.glide.Glide

/** Glide's image cache. */
object GlideCache {
    /** Clears Glide's disk cache; blocking, so call it off the main thread. */
    fun clearDiskCache(context: Context) {
        Glide.get(context).clearDiskCache()
    }
}
