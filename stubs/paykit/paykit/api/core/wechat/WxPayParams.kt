/* Stand-in for the pay kit (paykit.api.core): the fields of a WeChat Pay request. */
package paykit.api.core.wechat

class WxPayParams {
    /** The request's fields by name (appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign). */
    val fields: MutableMap<String, String> = linkedMapOf()

    fun setAppId(v: String) { fields["appId"] = v }
    fun setPartnerId(v: String) { fields["partnerId"] = v }
    fun setPrepayId(v: String) { fields["prepayId"] = v }
    fun setPackageValue(v: String) { fields["packageValue"] = v }
    fun setNonceStr(v: String) { fields["nonceStr"] = v }
    fun setTimeStamp(v: String) { fields["timeStamp"] = v }
    fun setSign(v: String) { fields["sign"] = v }
}
