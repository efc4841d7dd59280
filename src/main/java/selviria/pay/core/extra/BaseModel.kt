/*
 * Generic response envelope that reads code and msg from the JSON keys error_code and
 * error_message, with the payload under data.
 */
package selviria.pay.core.extra

import com.google.gson.annotations.SerializedName

data class BaseModel<T>(
    @SerializedName("error_code") val code: Int,
    @SerializedName("error_message") val msg: String = "",
    val data: T
)
