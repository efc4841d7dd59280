package pay.sdk.internal

object PayConstants {
    /**
     * VI： 曝光页面（vi）
     */
    const val VI_TYPE = "vi"

    /**
     * PT：支付交互（pt）
     * PT-S：支付成功（pt_s）
     */
    const val PT_SUCCESS_TYPE = "pt_s"

    /**
     * PC：支付取消（pc）
     * PC-C：支付取消（pc_c）
     */
    const val PC_CANCEL_TYPE = "pc_c"

    /**
     * OS：订单生产（os）
     * OS-R：已退款（os_r）
     * OS-SS：已支付（os_ss）
     */
    const val OS_REFUND_TYPE = "os_r"
    const val OS_SUCCESS_SS_TYPE = "os_ss"

    /**
     * P：支付流程（p）
     *
     * P-R：已退款（p_r）
     * P-RW-SS:退款等待 （p_rw_ss）
     * P-RW-F:退款等待 （p_rw_f）
     *
     * P-SS：已支付（p_ss）
     * P-F：支付失败（p_f）
     * PP-C：支付预处理中（pp_c）
     */
    const val P_REFUND_TYPE = "p_r"
    /**
     * Both refund-waiting outcomes share a prefix and differ only by the ss or f suffix.
     */
    const val P_REFUND_WAIT_SS_TYPE = "p_rw_ss"
    const val P_REFUND_WAIT_FAIL_TYPE = "p_rw_f"
    const val P_SUCCESS_SS_TYPE = "p_ss"
    const val P_FAIL_TYPE = "p_f"
    const val PP_CANCEL_TYPE = "pp_c"


    /**
     * Channel identifiers for WeChat and Alipay.
     */
    const val WX_CHANNEL = "wx"
    const val ALI_CHANNEL = "ali"
}
