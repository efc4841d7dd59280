package pay.sdk.internal

/** The pay-close event under the name its poster and observers use: the same type PayCloseEvents carries. */
typealias PayCloseEvent = PayInEvent
