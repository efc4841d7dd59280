/*
 * Routed IQueryBalanceService whose only work is a refresh of CoinInfoLiveData, so coin observers
 * see the reloaded balance.
 */
package com.mx.fenvivia.module.mine.service

import com.alibaba.android.arouter.facade.annotation.Route
import livedata.CoinInfoLiveData
import service.IQueryBalanceService

/**
 * 余额服务（/balance/service）：网页通知余额变化时，从服务器重新读取金币信息。
 */
@Route(path = "/balance/service")
class QueryBalanceService : IQueryBalanceService {

    override fun queryBalance() {
        CoinInfoLiveData.refresh()
    }
}
