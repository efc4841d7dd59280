package service

import com.zm.common.router.KueRouterService

/** Provider (/balance/service) that loads the user's balance again. */
interface IQueryBalanceService : KueRouterService {
    fun queryBalance()
}
