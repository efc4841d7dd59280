package utils

import android.content.Context
import android.media.AudioManager
import com.zm.common.BaseApplication

/** The click sound of the app's buttons (the bottom tabs). */
object RingUtils {
    fun startBtnRing() {
        val audio = BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
