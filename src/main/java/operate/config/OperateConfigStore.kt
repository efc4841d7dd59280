/*
 * Persists per-user operation configs in the "operate_config" SharedPreferences file, along with
 * per-day display counters and display period lists for the same user. The config lives under
 * "operate_config_<uid>", while daily data uses keys of the form
 * "operate_config_<uid>_<year>_<dayOfYear>_...", so each day starts from an empty count and period
 * list. saveConfig is the only method that deletes keys: when it sees a new config it clears that
 * user's daily keys for every day, then stores the config. Configs and period lists are stored as
 * Gson JSON.
 */
package operate.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zm.module.walk.data.OperateConfig
import com.zm.module.walk.data.OperateConfigPeriod
import java.util.Calendar

object OperateConfigStore {
    private val gson = Gson()

    /**
     * Returns true only when a changed config was detected and stored; an unchanged config returns
     * false and writes nothing, and a failure during the comparison still stores the config but
     * returns false.
     */
    fun saveConfig(uid: Int, config: OperateConfig, context: Context): Boolean {
        var result: Boolean? = null
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        try {
            val storedJson = sp.getString("operate_config_$uid", null)
            val newJson = gson.toJson(config)
            // Unchanged only when the stored JSON hashes the same and the pop id matches
            val changed = !(HashUtil.hash(storedJson) == HashUtil.hash(newJson) &&
                gson.fromJson(storedJson, OperateConfig::class.java)?.let { old -> old.pop_id == config.pop_id } == true)
            result = changed
        } catch (e: Throwable) { }

        if (result != null) {
            if (result) {
                for (key in sp.all.keys) {
                    // The trailing underscore keeps uid 7 from matching uid 71's keys, such as
                    // those starting with operate_config_71_.
                    if (key == "operate_config_$uid" || key.startsWith("operate_config_${uid}_")) {
                        sp.edit().remove(key).apply()
                    }
                }
                sp.edit().putString("operate_config_$uid", gson.toJson(config)).apply()
            }
        } else {
            sp.edit().putString("operate_config_$uid", gson.toJson(config)).apply()
        }
        return result == true
    }

    fun getOperateConfig(uid: Int, context: Context): OperateConfig? {
        return context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
            .getString("operate_config_$uid", null)
            ?.let { gson.fromJson(it, OperateConfig::class.java) }
    }

    fun getShowCount(uid: Int, context: Context): Int {
        val cal = Calendar.getInstance()
        // The year and the day of the year (1 to 366) are part of the key, so counts start at zero
        // each day. For example, uid 7 on day 45 of 2026 reads "operate_config_7_2026_45_show_count".
        val day = "${cal.get(Calendar.YEAR)}_${cal.get(Calendar.DAY_OF_YEAR)}"
        return context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
            .getInt("operate_config_${uid}_${day}_show_count", 0)
    }

    fun incrementShowCount(uid: Int, context: Context) {
        val cal = Calendar.getInstance()
        val day = "${cal.get(Calendar.YEAR)}_${cal.get(Calendar.DAY_OF_YEAR)}"
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        sp.edit().putInt("operate_config_${uid}_${day}_show_count",
            sp.getInt("operate_config_${uid}_${day}_show_count", 0) + 1).apply()
    }

    /**
     * Returns null when no period has been stored for the current day.
     */
    fun getShowPeriods(uid: Int, context: Context): List<OperateConfigPeriod>? {
        val cal = Calendar.getInstance()
        val day = "${cal.get(Calendar.YEAR)}_${cal.get(Calendar.DAY_OF_YEAR)}"
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        return gson.fromJson(sp.getString("operate_config_${uid}_${day}_show_period", null),
            object : TypeToken<List<OperateConfigPeriod>>() {}.type)
    }

    fun addShowPeriod(uid: Int, period: OperateConfigPeriod, context: Context) {
        val cal = Calendar.getInstance()
        val day = "${cal.get(Calendar.YEAR)}_${cal.get(Calendar.DAY_OF_YEAR)}"
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        // Gson builds List types as ArrayList, and a missing entry parses to null, so the Elvis
        // fallback starts today's list empty.
        val list: ArrayList<OperateConfigPeriod> = gson.fromJson(sp.getString("operate_config_${uid}_${day}_show_period", null),
            object : TypeToken<List<OperateConfigPeriod>>() {}.type)
            ?: ArrayList()
        list.add(period)
        sp.edit().putString("operate_config_${uid}_${day}_show_period", gson.toJson(list)).apply()
    }
}
