package com.mx.fenvivia.data

/** A launcher shortcut: its label, icon and the url it opens. */
data class ShortCutEntity(
    val id: Int = 0,
    val sort: Int = 0,
    val icon_url: String = "",
    val text: String = "",
    val target_url: String = ""
)
