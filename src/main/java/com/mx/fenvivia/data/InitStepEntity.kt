package com.mx.fenvivia.data

/** The step count the server holds for today, taken as the starting value of the step counter. */
data class InitStepEntity(val step: Int = 0)
