package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.BaseApplication
import com.zm.common.Kue

/** The app's one SharedPreferences file. */
const val SP_NAME = "GLOBAL_SP"

internal fun spOf(context: Context): SharedPreferences =
    context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

/** The app's SharedPreferences: `getSp(Kue.kue)`. */
fun getSp(kue: Kue): SharedPreferences = spOf(BaseApplication.app)

/** The app's SharedPreferences: `Kue.kue.getSp()`. */
@JvmName("kueGetSp")
fun Kue.getSp(): SharedPreferences = getSp(this)

/** The app's SharedPreferences: `Kue.kue.sp`. */
val Kue.sp: SharedPreferences
    @JvmName("kueSp") get() = getSp(this)
