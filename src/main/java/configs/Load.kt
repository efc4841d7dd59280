package configs

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Loads [url] into [view] with Glide, showing [placeholder] while loading and [error] when it fails,
 * with corners of [radius] px (0 = square). Hosts of the app are reached through [Server].
 */
fun load(view: ImageView, url: String?, placeholder: Int? = null, error: Int? = null, radius: Number = 0) {
    var options = RequestOptions()
    placeholder?.let { options = options.placeholder(it) }
    error?.let { options = options.error(it) }
    if (radius.toInt() > 0) options = options.transform(RoundedCorners(radius.toInt()))
    Glide.with(view).load(url?.let { Server.rewrite(it) }).apply(options).into(view)
}

/** Shows the drawable resource [resId] in [view]. */
fun load(view: ImageView, @DrawableRes resId: Int) {
    Glide.with(view).load(resId).into(view)
}

/** `imageView.load(url)` */
@JvmName("loadUrlInto")
fun ImageView.load(url: String?) = load(this, url)

/** `imageView.load(R.drawable.x)` */
@JvmName("loadResInto")
fun ImageView.load(@DrawableRes resId: Int) = load(this, resId)

/** `imageView.load(drawable)` */
@JvmName("loadDrawableInto")
fun ImageView.load(drawable: Drawable?) {
    Glide.with(this).load(drawable).into(this)
}
