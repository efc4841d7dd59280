package com.zm.common.component

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/** The app's radio group (layouts name it as com.zm.common.component.MyRadioGroup). */
class MyRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs)
