package net

/** The same call type as web.ApiCall, under the name the pay dialog uses. */
typealias ApiCall<T> = web.ApiCall<T>
