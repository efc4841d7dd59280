package configs

/** The web pages the app opens. Their hosts are pointed at the server setting by [Server]. */
object H5 {
    const val USER_AGREEMENT = "https://h5.app.example/agreement/user.html"
    const val PRIVACE_POLICY = "https://h5.app.example/agreement/privacy.html"
    const val HW_USER_AGREEMENT = "https://h5.app.example/agreement/hw_user.html"
    const val HW_PRIVACE_POLICY = "https://h5.app.example/agreement/hw_privacy.html"
    const val SERVICE_URL = "https://h5.webapp.example/service"
    const val FOOD_RECORD = "https://h5.portal.example/food_record"
    const val STEP_COUNT_URL = "https://h5.portal.example/step_count"
}
