/*
 * Payment order fields named after their JSON keys, each with a default. The package key maps to
 * pack because package is a Kotlin keyword.
 */
package selviria.pay.core.extra

import com.google.gson.annotations.SerializedName

data class Order(
    val status: Int = 1,
    val msg: String = "",
    val app_id: String = "",
    val partner_id: String = "",
    val prepay_id: String = "",
    @SerializedName("package")
    val pack: String = "",
    val timestamp: Long = 0L,
    val sign: String = "",
    val order_no: String = "",
    val nonce_str: String = "",
)
