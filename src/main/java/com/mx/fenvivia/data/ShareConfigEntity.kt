package com.mx.fenvivia.data

/** Share setting: switch is the share type; with switch 2 the links use data.domain. */
data class ShareConfigEntity(val switch: Int = 0, val data: ShareDomain = ShareDomain()) {
    data class ShareDomain(val domain: String = "")
}
