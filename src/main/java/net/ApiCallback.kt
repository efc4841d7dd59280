/*
 * Receives an ApiCall's outcome: a Retrofit response, or a failure.
 */
package net

import retrofit2.Response

interface ApiCallback<T> {
    fun onFailure(call: ApiCall<T>, t: Throwable)

    fun onResponse(call: ApiCall<T>, response: Response<T>)
}
