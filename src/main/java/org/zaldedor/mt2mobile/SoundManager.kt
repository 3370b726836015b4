/*
 * Plays three notification-type sounds through one shared SoundPool. init builds the pool and
 * loads the sounds, and must run before any play call; the three public play methods all pass
 * through playSound, which logs instead of playing when the pool is missing or a sound id is 0.
 * release frees the pool, after which plays only log until init runs again.
 */
package org.zaldedor.mt2mobile

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

object SoundManager {

    private var soundPool: SoundPool? = null
    /**
     * 0 means not loaded, and playSound refuses to play it.
     */
    private var notificationSoundId: Int = 0
    private var alertSoundId: Int = 0
    private var warningSoundId: Int = 0

    fun init(context: Context) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(audioAttributes)
            .build()

        notificationSoundId = soundPool?.load(context, R.raw.notification_sound, 1) ?: 0
        alertSoundId = soundPool?.load(context, R.raw.alert_sound, 1) ?: 0
        warningSoundId = soundPool?.load(context, R.raw.warning_sound, 1) ?: 0

        if (notificationSoundId == 0 || alertSoundId == 0 || warningSoundId == 0) {
            Log.e("SoundManager", "Failed to load one or more sounds")
        }
    }

    fun playNotificationSound() {
        playSound(notificationSoundId)
    }

    fun playAlertSound() {
        playSound(alertSoundId)
    }

    fun playWarningSound() {
        playSound(warningSoundId)
    }

    private fun playSound(soundId: Int) {
        if (soundPool != null && soundId != 0) {
            soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
        } else {
            Log.e("SoundManager", "SoundPool not initialized or soundId is invalid")
        }
    }

    fun release() {
        soundPool?.release()
        soundPool = null
    }
}
