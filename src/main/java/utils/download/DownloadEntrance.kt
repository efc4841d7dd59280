package utils.download

import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.zm.common.util.LogUtils
import configs.Server
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads a file (an app package of a campaign) into the app's download folder. The callers name
 * the same call start and startDownload.
 */
class DownloadEntrance {

    /** Downloads [url] off the main thread into the download folder, under the url's file name. */
    fun startDownload(
        context: Context,
        type: Int,
        url: String,
        title: String,
        iconUrl: String,
        id: Int
    ) {
        val app = context.applicationContext
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir
        val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { "download_$id" }
        val target = File(dir, name)
        Toast.makeText(app, "开始下载${title}", Toast.LENGTH_SHORT).show()
        Thread {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        dir.mkdirs()
                        target.outputStream().use { out -> body.byteStream().copyTo(out) }
                    } else {
                        LogUtils.tag("DownloadEntrance").d("download failed type=$type url=$url: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                LogUtils.tag("DownloadEntrance").d("download failed type=$type url=$url: ${e.message}")
            }
        }.start()
    }

    companion object {
        private val client by lazy { OkHttpClient.Builder().addInterceptor(Server.interceptor).build() }
    }
}
