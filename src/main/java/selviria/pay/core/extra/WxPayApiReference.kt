package selviria.pay.core.extra

import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import pay.sdk.internal.WxPayHelper

// Bound reference to the helper's mutable "api" property.
class WxPayApiReference(helper: WxPayHelper) :
    MutablePropertyReference0(helper) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WxPayHelper::class.java)
    }

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the api getter; it must match WxPayHelper's getter.
     */
    override fun getSignature(): String {
        return "getApi()Lcom/tencent/mm/opensdk/openapi/IWXAPI;"
    }

    override fun get(): Any? {
        return (receiver as WxPayHelper).api
    }

    override fun set(value: Any?) {
        (receiver as WxPayHelper).api = value as IWXAPI
    }
}
