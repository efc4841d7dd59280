package pay.sdk.internal

/**
 * 支付结束 事件
 */
class PayCloseEvent {

}
