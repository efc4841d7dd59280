package com.zm.module.walk.data

/** One campaign banner: its image URL, its download link (may be empty) and its campaign id. */
data class ActivityEntity(val img: String = "", val link: String = "", val campaign_id: String = "")
