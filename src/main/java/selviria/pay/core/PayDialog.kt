/*
 * Runs one payment from start to finish inside a dialog: it reads a PayModel from the fragment
 * arguments, asks the server to create an order, and hands that order to the WeChat or Alipay
 * client. It then queries the order once more after a delay and switches among four view groups to
 * show each stage. The model travels from newInstance through the argument bundle into onCreate;
 * onCreateView picks the channel from pay_way and starts payByWechat or payByAli. Both flows share
 * the call field and store the created order, which the client's success callback passes to
 * pollOrderStatus. Every visible state change goes through showOnlyGroup, which also re-registers
 * the back-key listener.
 */
package selviria.pay.core

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import paykit.api.core.PayClient
import paykit.api.core.alipay.AliPayParams
import paykit.api.core.callback.PayCallback
import paykit.api.core.wechat.WxPayParams

import selviria.pay.core.extra.BaseModel
import selviria.pay.core.extra.ChrysanthemumView
import selviria.pay.core.extra.Order
import selviria.pay.core.extra.PayModel
import selviria.utils.gui.ResHelper

import net.ApiCall
import net.ApiCallback

import org.json.JSONObject

import pay.sdk.PaySdk
import pay.sdk.internal.PayCloseEvent
import pay.sdk.internal.PayCloseEvents
import pay.sdk.internal.PaySuccessEvent
import pay.sdk.internal.PayTracker
import pay.sdk.internal.WxPayHelper
import pay.util.DensityUtil

import retrofit2.Response

/**
 * The dialog view is inflated once and cached in contentView, so the payment starts at most once
 * per instance. All callbacks write to the UI through the group fields set up in onCreateView.
 */
class PayDialog : DialogFragment() {
    private var contentView: View? = null
    /**
     * Holds the four stage groups in the order they were added. showOnlyGroup hides every entry
     * that is not the requested one, so a group left out of this list would never be hidden.
     */
    private val groups = arrayListOf<Group>()
    private var doGroup: Group? = null
    private var ingGroup: Group? = null;
    private var successGroup: Group? = null;
    private var failGroup: Group? = null;
    private var chrysanthemumView: ChrysanthemumView? = null
    /**
     * Read from the arguments in onCreate. It stays null if newInstance was given null or the
     * bundle lacks "model", which sends onCreateView down its error branch.
     */
    private var model: PayModel? = null
    /**
     * Set only after the server replies with code 0 and an order status of 0. The payment clients'
     * onSuccess callbacks read it to start the follow-up query.
     */
    private var order: Order? = null;
    /**
     * The order-creation request in flight. Each new request cancels the previous one first, and
     * the back key cancels it through showOnlyGroup's listener.
     */
    private var call: ApiCall<BaseModel<Order>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.custom_dialog_style)
        arguments?.let {
            // The key must match the one newInstance writes.
            model = it.getParcelable("model")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // pay_way 3 gives "ali". Every other value, including a null model, gives "wx". The result
        // is used only as the last field of the tracking lists.
        val channel = if (model?.pay_way == 3) "ali" else "wx"
        // Guarding on contentView means a second onCreateView call returns the cached view. It
        // does not track again, add the groups twice or create a second order.
        if (contentView == null) {
            PayTracker.trackVi("pt_s", listOf(model?.from, "", "", channel))
            contentView = inflater.inflate(R.layout.pay_dialog, container, false)
            contentView?.let { rootView ->
                doGroup = rootView.findViewById<Group>(R.id.pay_do_group)
                // Each group id must exist in pay_dialog; a missing one throws right here instead
                // of failing later in showOnlyGroup.
                groups.add(doGroup!!)
                chrysanthemumView = rootView.findViewById(R.id.pay_ing_progress)
                // The spinner starts as soon as the view exists and is stopped in onDestroyView.
                chrysanthemumView?.startLoading(1000)
                ingGroup = rootView.findViewById<Group>(R.id.pay_ing_group)
                groups.add(ingGroup!!)
                successGroup = rootView.findViewById<Group>(R.id.pay_success_group)
                groups.add(successGroup!!)
                failGroup = rootView.findViewById<Group>(R.id.pay_fail_group)
                groups.add(failGroup!!)
                rootView.findViewById<View>(R.id.connect_dialog_close)?.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                rootView.findViewById<View>(R.id.pay_dialog_fail_close)?.setOnClickListener {
                    dismissAllowingStateLoss()
                }

                // Unlike the plain close buttons, both success-screen controls also post a
                // PayCloseEvent so listeners elsewhere learn the dialog closed after a success.
                rootView.findViewById<View>(R.id.pay_dialog_success_close)?.setOnClickListener {
                    dismissAllowingStateLoss()
                    PayCloseEvents.post(PayCloseEvent())
                }

                // The fail-screen tip is the only control that records a tracking event before it
                // closes.
                rootView.findViewById<View>(R.id.pay_fail_tips)?.setOnClickListener {
                    PayTracker.trackVi(
                        "pp_c",
                        listOf(model?.from, "", "", channel)
                    )
                    dismissAllowingStateLoss()
                }

                rootView.findViewById<View>(R.id.pay_success_tips)?.setOnClickListener {
                    dismissAllowingStateLoss()
                    PayCloseEvents.post(PayCloseEvent())
                }
            }
            PayTracker.trackVi("pc_c", listOf(model?.from, "", "", channel))
            if (model != null) {
                // The in-progress group is shown before any request is sent. A pay_way other than
                // 1 or 3 starts no request and leaves this group on screen.
                showOnlyGroup(ingGroup!!)
                when (model!!.pay_way) {
                    1 -> {
                        payByWechat(model!!)
                    }
                    3 -> {
                        payByAli(model!!)
                    }
                }
            } else {
                // With no model there is nothing to pay, so the dialog shows a toast and closes
                // itself without creating an order.
                Toast.makeText(activity, "非法参数", Toast.LENGTH_LONG).show()
                dismissAllowingStateLoss()
            }
        }
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // A closed dialog no longer queries its order
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the spinner along with the view, since the handler is cleared only in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        chrysanthemumView?.stopLoading()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val layoutParams = window.attributes.apply {
                width =
                    ResHelper.getScreenWidth(
                        context
                    ) - DensityUtil.dp2px(50f)
                gravity = Gravity.CENTER
            }
            window.attributes = layoutParams
        }

        // Taps outside the dialog are ignored; only the close controls and the back key can leave
        // it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
    }

    companion object {
        /**
         * A null model is still stored; onCreateView then reports the invalid argument and
         * dismisses.
         */
        fun newInstance(model: PayModel?): PayDialog {
            val fragment = PayDialog()
            val args = Bundle()
            args.putParcelable("model", model)
            fragment.arguments = args
            return fragment
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // When the normal show throws IllegalStateException, as it does once the host has saved
        // its state, the fragment is added through a transaction committed with state loss
        // allowed, so the dialog still appears.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    /**
     * The Alipay flow: create the order, then pass its sign to PayClient, then poll the order on
     * client success.
     */
    private fun payByAli(payModel: PayModel) {
        // This writes to the same PayModel object held in model, because onCreateView passes
        // model!! directly, so later channel checks see 3.
        payModel.pay_way = 3
        call?.cancel()
        PayTracker.trackVi(
            "os_r",
            listOf(payModel.from, "", "", "ali")
        )
        call = PaySdk.api().createOrder(payModel)
        call?.enqueue(object : ApiCallback<BaseModel<Order>> {
            override fun onFailure(call: ApiCall<BaseModel<Order>>, t: Throwable) {
                // A request cancelled by the back key or by a newer request leaves the UI and
                // tracking untouched.
                if (call.isCanceled) {
                    return
                }
                showOnlyGroup(failGroup!!)
                Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
                PayTracker.trackVi(
                    "p_rw_f",
                    listOf(payModel.from, "-1", t.message, "ali")
                )
            }

            override fun onResponse(call: ApiCall<BaseModel<Order>>, response: Response<BaseModel<Order>>) {
                val code = response.body()?.code
                val msg = response.body()?.msg
                // A missing body gives a null code and counts as failure, the same as any nonzero
                // code. The toast then shows the server msg, which may itself be null.
                if (code == null || code != 0) {
                    showOnlyGroup(failGroup!!)
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                } else {
                    val orderInfo = response.body()?.data
                    // Only an order with status 0 moves on to the payment client; null data or any
                    // other status falls to the else branch below.
                    if (orderInfo != null && orderInfo.status == 0) {
                        order = orderInfo
                        PayTracker.trackVi(
                            "os_ss",
                            listOf(payModel.from, "", "", "ali")
                        )
                        PayTracker.trackVi(
                            "p_r",
                            listOf(model?.from, "", "", "ali")
                        )
                        val payParam = AliPayParams()
                        // The sign string from the server is the only field handed to the Alipay
                        // parameters.
                        payParam.setSign(orderInfo.sign)
                        PayClient.pay(
                            payParam,
                            activity,
                            object : PayCallback {
                                override fun onSuccess(result: String?) {
                                    PayTracker.trackVi(
                                        "p_rw_ss",
                                        listOf(model?.from, "", "", "ali")
                                    )
                                    // The order field is read here instead of orderInfo, so the
                                    // query uses whatever order this dialog stored last.
                                    order?.let { pollOrderStatus(it) }
                                }

                                override fun onFailure(errno: Int, error: String?) {
                                    showOnlyGroup(failGroup!!)

                                    Toast.makeText(
                                        activity,
                                        error ?: "未知错误",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    PayTracker.trackVi(
                                        "p_rw_f",
                                        listOf(model?.from, errno.toString(), error, "ali")
                                    )

                                }

                                override fun onError(errno: Int, error: String?) {
                                    showOnlyGroup(failGroup!!)
                                    Toast.makeText(
                                        activity,
                                        "支付宝支付错误:" + (error ?: "未知错误"),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    PayTracker.trackVi(
                                        "p_rw_f",
                                        listOf(model?.from, errno.toString(), error, "ali")
                                    )
                                }

                                // A user cancel changes nothing, so the in-progress group stays
                                // shown.
                                override fun onCancel() {

                                }


                            })

                    } else {
                        showOnlyGroup(failGroup!!)
                        Toast.makeText(
                            activity,
                            orderInfo?.msg ?: "未知错误",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

        })
    }

    private fun payByWechat(payModel: PayModel) {
        payModel.pay_way = 1;
        // The WeChat app is checked before any order is created, so a missing client costs no
        // server request and is tracked with the code "client -200".
        if (!WxPayHelper.isWxInstalled()) {
            showOnlyGroup(failGroup!!);
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
            PayTracker.trackVi(
                "p_rw_f",
                listOf(payModel.from, "client -200", "微信未安装", "wx")
            )
        } else {
            PayTracker.trackVi(
                "os_r",
                listOf(payModel.from, "", "", "wx")
            )
            call?.cancel()
            call = PaySdk.api().createOrder(payModel)
            call?.enqueue(object : ApiCallback<BaseModel<Order>> {
                override fun onFailure(call: ApiCall<BaseModel<Order>>, t: Throwable) {
                    if (call.isCanceled) {
                        return
                    }
                    showOnlyGroup(failGroup!!);
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show()
                    PayTracker.trackVi(
                        "p_rw_f",
                        listOf(payModel.from, "-1", t.message, "wx")
                    )
                }

                override fun onResponse(call: ApiCall<BaseModel<Order>>, response: Response<BaseModel<Order>>) {
                    val orderCode = response.body()?.code
                    val msg = response.body()?.msg
                    if (orderCode == null || orderCode != 0) {
                        showOnlyGroup(failGroup!!);
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                        // When the code is missing, orderCode.toString() sends the text "null" to
                        // the tracker.
                        PayTracker.trackVi(
                            "p_rw_f",
                            listOf(payModel.from, orderCode.toString(), msg, "wx")
                        )
                    } else {
                        val result = response.body()?.data
                        if (result == null || result.status != 0) {
                            showOnlyGroup(failGroup!!);
                            Toast.makeText(activity, (result?.msg ?: "未知错误"), Toast.LENGTH_LONG)
                                .show()
                            PayTracker.trackVi(
                                "p_rw_f",
                                listOf(payModel.from, orderCode.toString(), result?.msg ?: "未知错误", "wx")
                            )
                            // Returning here skips storing the order and calling WeChat.
                            return
                        }
                        order = result
                        PayTracker.trackVi(
                            "os_ss",
                            listOf(payModel.from, "", "", "wx")
                        )
                        invokeWechatPay(result)
                    }
                }
            })
        }

    }

    /**
     * Copies the server order into WxPayParams and launches the WeChat client; its onSuccess
     * starts the order query.
     */
    private fun invokeWechatPay(result: Order) {
        PayTracker.trackVi("p_r", listOf(model?.from, "", "", "wx"))
        val payParams = WxPayParams()
        payParams.setPackageValue(result.pack);
        payParams.setNonceStr(result.nonce_str);
        payParams.setPartnerId(result.partner_id);
        payParams.setPrepayId(result.prepay_id);
        payParams.setSign(result.sign);
        // The numeric timestamp is passed as its decimal string.
        payParams.setTimeStamp(result.timestamp.toString());

        // The order's own app_id takes priority; an empty one falls back to the SDK-wide WeChat
        // app id.
        payParams.setAppId(if (result.app_id.isEmpty()) PaySdk.wxAppId() else result.app_id)
        PayClient.pay(payParams, activity, object : PayCallback {
            override fun onSuccess(result: String?) {
                PayTracker.trackVi("p_rw_ss", listOf(model?.from, "", "", "wx"))
                order?.let { pollOrderStatus(it) }
            }

            override fun onFailure(errno: Int, error: String?) {
                showOnlyGroup(failGroup!!)
                Toast.makeText(activity, "微信支付失败:" + (error ?: "未知错误"), Toast.LENGTH_LONG)
                    .show()
                PayTracker.trackVi(
                    "p_rw_f",
                    listOf(
                        model?.from,
                        errno.toString(),
                        "微信支付失败:" + (error ?: "未知错误"),
                        "wx"
                    )
                )
            }

            // A user cancel in WeChat leaves the dialog on the in-progress group.
            override fun onCancel() {
            }

            override fun onError(errno: Int, error: String?) {
                showOnlyGroup(failGroup!!)
                Toast.makeText(
                    activity,
                    error ?: "未知错误", Toast.LENGTH_LONG
                ).show()
                PayTracker.trackVi(
                    "p_rw_f",
                    listOf(model?.from, errno.toString(), error ?: "未知错误", "wx")
                )
            }
        })
    }

    // Queries the order once, five seconds after the payment client reported success
    private fun pollOrderStatus(order: Order) {
        // The query is posted once with a 5000 ms delay and is never retried. onDestroy removes
        // the posted runnable if the dialog closes first.
        handler.postDelayed({
            // The channel is computed when the runnable fires, from the pay_way that payByAli or
            // payByWechat wrote into the model.
            val channel = if (model?.pay_way == 3) "ali" else "wx"
            // If queryOrder returns null, the safe call skips enqueue and nothing on screen
            // changes.
            PaySdk.api().queryOrder(order)?.enqueue(object : ApiCallback<JSONObject> {
                override fun onFailure(call: ApiCall<JSONObject>, t: Throwable) {
                    showOnlyGroup(failGroup!!);
                    t.printStackTrace()
                    PayTracker.trackVi(
                        "p_f",
                        listOf(model?.from, "server -404", "网络错误", channel)
                    )
                }

                override fun onResponse(call: ApiCall<JSONObject>, response: Response<JSONObject>) {
                    // org.json's optInt returns 0 when "error_code" is absent, so a body without
                    // that key passes this check. Only a null body yields a null code.
                    val code = response.body()?.optInt("error_code")
                    val msg = response.body()?.optString("error_message")
                    if (code == null || code != 0) {
                        Toast.makeText(activity, "订单查询失败：" + code + " : " + msg, Toast.LENGTH_LONG)
                            .show()
                        showOnlyGroup(failGroup!!);
                        PayTracker.trackVi(
                            "p_f",
                            listOf(model?.from, "server " + code, msg, channel)
                        )
                    } else {
                        val data = response.body()?.optJSONObject("data");
                        // A missing status defaults to -1. Only status 3 counts as paid; for
                        // example, status 1 shows the fail group and is tracked as "1".
                        val status = data?.optInt("status", -1);
                        if (status == null || status != 3) {
                            showOnlyGroup(failGroup!!);
                            PayTracker.trackVi(
                                "p_f",
                                listOf(
                                    model?.from,
                                    status.toString(),
                                    data?.optString("msg", "") ?: "",
                                    channel
                                )
                            )
                        } else {
                            showOnlyGroup(successGroup!!);
                            PayTracker.trackVi(
                                "p_ss",
                                listOf(model?.from, "", "", channel)
                            )
                            // The success event carries the model's price.
                            model?.let {
                                PaySuccessEvent.post(it.price)
                            }
                        }
                    }
                }

            })
        }, 5000)
    }

    /**
     * Given failGroup, for example, the fail group becomes VISIBLE while the do, in-progress and
     * success groups become GONE.
     */
    private fun showOnlyGroup(group: Group) {

        for (view in groups) {
            if (view == group) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
        // The success screen swallows key presses; back on the shown group cancels the pending request
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            // Each showOnlyGroup call installs a new listener, so only the group from the latest
            // call is checked here.
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Once the success group is visible, returning true consumes every key, including
                // back, so the user must leave through the success controls.
                val successGroupVisible = successGroup!!.visibility == View.VISIBLE
                if (successGroupVisible) {
                    return true
                }
                val groupShown =
                    group.visibility == View.VISIBLE

                // Back cancels the order request only while the latest group is visible. Returning
                // false still lets the dialog handle the key itself.
                if (groupShown && keyCode == KeyEvent.KEYCODE_BACK) {
                    call?.cancel()
                }
                return false
            }

        })
    }
}
