/*
 * Keeps the user's saved infrared devices in memory and in shared preferences, and turns a device
 * function name into a carrier frequency and pulse pattern. The device list is read once from JSON
 * under "device_info_list" into one shared list. Saving, editing, removing and setTop change that
 * list in place and then rewrite the JSON. The last entry counts as the current device, which
 * mCurrentDeviceInfo publishes. Pattern lookups read a model from an assets JSON file, cache it
 * per device code and pick the entry whose code matches the function.
 */
package com.zm.module.walk.core

import android.content.Context
import android.hardware.ConsumerIrManager
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import com.zm.module.walk.data.InfraredDeviceInfo
import com.zm.module.walk.data.ModelBean
import configs.getSp
import java.io.BufferedReader
import java.io.InputStreamReader

object InfraredDeviceHelper {

    private val mGson by lazy {
        Gson()
    }

    /**
     * loadDeviceList returns this same instance, so any caller that mutates the returned list
     * changes the shared state directly.
     */
    private val mInfraredDeviceList: MutableList<InfraredDeviceInfo> = mutableListOf()

    /**
     * A null value stored here does not stop a retry, because getModePairByFunction falls through
     * to the assets whenever the lookup yields null.
     */
    private val mModelInfoMapCache by lazy {
        mutableMapOf<Int, ModelBean?>()
    }

    class Device(context: Context) {

        private val irManager: ConsumerIrManager? =
            context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager?

        fun isSupportInfrared(): Boolean = irManager?.hasIrEmitter() ?: false

        /**
         * The default carrier is 38000 Hz. When the IR service is missing nothing happens. The
         * toast appears only when the service exists but reports no emitter.
         */
        fun transmit(pattern: IntArray, carrierFrequency: Int = 38000) {
            if (irManager != null) {
                if (irManager.hasIrEmitter()) {
                    irManager.transmit(carrierFrequency, pattern)
                } else {
                    ToastUtils.toast("设备没有红外支持")
                }
            }
        }
    }

    /**
     * The initial value is read when the object is first initialised, which triggers the first
     * loadDeviceList.
     */
    val mCurrentDeviceInfo: MutableLiveData<InfraredDeviceInfo?> =
        MutableLiveData<InfraredDeviceInfo?>(getLastInfraredDeviceInfo())

    fun getInfraredDeviceList(): List<InfraredDeviceInfo> {
        return loadDeviceList()
    }

    fun getLastInfraredDeviceInfo(): InfraredDeviceInfo? {
        val deviceList = loadDeviceList()
        // The last entry is the current device because setTop moves the chosen device to the end.
        return if (deviceList.isEmpty()) null else deviceList.last()
    }

    /**
     * Preferences are read only while the list is empty. After the last device is removed, a later
     * call reads them again, but saveToLocal has already cleared the key.
     */
    @Synchronized
    private fun loadDeviceList(): MutableList<InfraredDeviceInfo> {
        if (mInfraredDeviceList.isEmpty()) {
            val infraredListJson = getSp(Kue.kue).getString("device_info_list", null)
            if (!infraredListJson.isNullOrEmpty()) {
                val list = mGson.fromJson<List<InfraredDeviceInfo>>(
                    infraredListJson,
                    object : TypeToken<List<InfraredDeviceInfo>>() {}.type
                )
                // An empty JSON array is removed from preferences so later loads do not parse it
                // again.
                if (list.isNotEmpty()) {
                    mInfraredDeviceList.addAll(list)
                } else {
                    getSp(Kue.kue).edit {
                        remove("device_info_list")
                    }
                }
            }
        }
        return mInfraredDeviceList
    }

    /**
     * Returns null when no device is current or its fileName is null or empty.
     */
    fun getModePairByFunction(context: Context, function: String): Pair<Int, IntArray>? {
        mCurrentDeviceInfo.value?.also {
            it.fileName.takeUnless { n -> n.isNullOrEmpty() }
                ?.also { name ->
                    return getModePairByFunction(context, it.code, name, function)
                }
        }
        return null
    }

    fun getModelBeanByAssets(context: Context, fileName: String): ModelBean? {
        return try {
            // Only the asset's last line is parsed, and only if it starts with '{' and ends with
            // '}'. Any parse error gives null.
            readJson(context, "${fileName}.json").takeUnless { it.isNullOrEmpty() || !it.startsWith('{') || !it.endsWith('}') }
                ?.let { Gson().fromJson(it, ModelBean::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 读取assets文件，返回最后一行内容
     */
    private fun readJson(context: Context, fileName: String): String? {
        return try {
            BufferedReader(InputStreamReader(context.assets.open(fileName))).let {
                var line: String? = null
                var dataLine: String? = null
                try {
                    // Each line read overwrites dataLine, so lines "x" and "{...}" yield "{...}".
                    // An empty file yields null.
                    while (it.readLine().also { aLine -> line = aLine } != null) dataLine = line
                } catch (e: Exception) {
                } finally {
                    it.close()
                }
                dataLine
            }
        } catch (e: Exception) {
            null
        }
    }

    fun isAddedDevice(): Boolean {
        return mCurrentDeviceInfo.value != null
    }

    /**
     * 删除记录的红外设备
     */
    fun removeDevice(info: InfraredDeviceInfo?, block: () -> Unit) {
        loadDeviceList().also {
            it.remove(info)
            // After the removal, the new last entry becomes current, or null when the list is
            // empty. List order is not changed.
            saveToLocal(it) {
                setTop(getLastInfraredDeviceInfo(), true)
                block()
            }
        }
    }

    /**
     * 保存设备信息
     * @param isEdit 是否编辑
     */
    fun saveDeviceInfo(isEdit: Boolean, info: InfraredDeviceInfo?, block: () -> Unit) {
        info?.also {
            if (!isEdit) {
                // A new device takes the highest serial plus one, e.g. highest serial 3 gives 4.
                // The first device gets 1.
                loadDeviceList().maxByOrNull { d -> d.serial }?.also { last ->
                    it.serial = last.serial + 1
                } ?: run {
                    it.serial = 1
                }
            }

            saveOrUpdate(isEdit, it) {
                // isOnlyPost leaves list order alone. A new device was already appended, so it is
                // last.
                setTop(it, true)
                block()
            }
        }
    }

    private fun saveOrUpdate(isEdit: Boolean, info: InfraredDeviceInfo, block: () -> Unit) {
        if (isEdit) {
            // If no entry has this serial, nothing is updated, but the list is still rewritten.
            loadDeviceList().firstOrNull { it.serial == info.serial }
                ?.update(info)
            saveToLocal(block = block)
        } else {
            loadDeviceList().add(info)
            saveToLocal(block = block)
        }
    }

    private fun saveToLocal(
        infoList: MutableList<InfraredDeviceInfo>? = null,
        block: (() -> Unit)? = null
    ) {
        // With no argument, the shared list is written.
        val dataList = infoList ?: loadDeviceList()
        if (dataList.isEmpty()) {
            getSp(Kue.kue).edit {
                remove("device_info_list")
            }
        } else {
            getSp(Kue.kue).edit {
                putString("device_info_list", mGson.toJson(dataList))
            }
        }
        // block runs right after the edit. androidx edit defaults to apply, so the disk write may
        // finish later.
        block?.invoke()
    }

    fun setTop(info: InfraredDeviceInfo?, isOnlyPost: Boolean = false) {
        mCurrentDeviceInfo.postValue(info)
        if (isOnlyPost) {
            return
        }
        info?.also {
            // Otherwise the entry with the same serial is replaced by info at the end and saved.
            // For example, serials [1,2,3] with setTop on serial 1 become [2,3,1].
            if (getLastInfraredDeviceInfo()?.serial != it.serial) {
                loadDeviceList().firstOrNull { n ->
                    n.serial == it.serial
                }?.also { old ->
                    loadDeviceList().remove(old)
                    loadDeviceList().add(it)
                    saveToLocal()
                }
            }
        }
    }

    fun getModePairByFunction(
        context: Context,
        code: Int,
        fileName: String,
        function: String
    ): Pair<Int, IntArray>? {
        // A cached model that lacks the function still gives (fre, null), so the assets are not
        // read again for it.
        val (fre, mode) = mModelInfoMapCache[code]?.let {
            it.fre to it.ircode.firstOrNull { irCode ->
                irCode.code == function
            }?.irCodeIntArray
        } ?: getModelBeanByAssets(context, fileName)
            .also {
                mModelInfoMapCache[code] = it
            }?.let {
                it.fre to it.ircode.firstOrNull { irCode ->
                    irCode.code == function
                }?.irCodeIntArray
            } ?: (null to null)

        // Returns a pair only when both the frequency and the pattern were found.
        return fre.takeUnless { it == null }
            ?.let { f -> mode?.let { m -> f to m } }
    }

}
