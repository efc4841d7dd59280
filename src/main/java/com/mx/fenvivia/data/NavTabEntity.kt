package com.mx.fenvivia.data

/** One bottom tab as the server lists it; path is a route and may carry a query. */
data class NavTabEntity(val name: String = "", val path: String = "", val icon: String = "")
