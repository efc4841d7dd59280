package com.zm.lib.skinmanager.skinitem

/** A view or page that the skin manager re-skins; registered with SkinManager. */
interface Skinnable
