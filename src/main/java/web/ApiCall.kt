package web

import net.ApiCallback

/** A call to the pay server; enqueue answers the callback on the main thread. */
interface ApiCall<T> {
    fun enqueue(callback: ApiCallback<T>)

    fun cancel()

    val isCanceled: Boolean
}
