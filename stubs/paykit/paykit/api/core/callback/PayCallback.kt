/* Stand-in for the pay kit (paykit.api.core, not served by any registry): the result callback of a payment. */
package paykit.api.core.callback

interface PayCallback {
    fun onSuccess(result: String?)

    fun onFailure(errno: Int, error: String?)

    fun onError(errno: Int, error: String?)

    fun onCancel()
}
