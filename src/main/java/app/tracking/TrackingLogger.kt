package app.tracking

object TrackingLogger {
    const val DEFAULT_TAG = ""

    fun log(msg: String, tag: String = DEFAULT_TAG) {
    }
}
