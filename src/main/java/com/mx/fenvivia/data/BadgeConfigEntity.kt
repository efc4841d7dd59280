package com.mx.fenvivia.data

/** Badge numbers of the bottom tabs, by tab path. */
data class BadgeConfigEntity(val badges: Map<String, Int> = emptyMap())
