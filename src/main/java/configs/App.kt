package configs

/** Route of the app's main page; StartActivity sets it before any navigation. */
var APP_MAIN: String = "/app/index"
