/*
 * Runs one audio render job in the background. It posts a low-importance progress notification,
 * moves itself to the foreground, reads four string parameters from the intent and holds a partial
 * wake lock. It then runs the native render synchronously through a JNI instance in render mode,
 * with AudioCreatorCallback as the listener. A result of -1024 counts as failure, which deletes
 * the file at the input path and cancels the notifications. onDestroy asks native code to stop,
 * and onTaskRemoved also deletes the file, clears the notifications and releases the wake lock.
 */
package com.pellania.audioextractor

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import app.media.AudioCreatorCallback
import media.putBooleanPreference
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import broadcast.BroadcastManager
import java.io.File

class AudioCreatorService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // createNotification must run first because it assigns notificationBuilder, which the next
        // line dereferences with !!.
        createNotification()
        startForeground(198234, notificationBuilder!!.build())
        // Expects at least four entries in this order: path, codec, bitrate setting and normalize
        // flag. Only "true" (in any case) enables normalizing, and a missing extra throws.
        val audioParams = intent.getStringArrayListExtra("audioParams")!!
        inputPath = audioParams[0]
        codec = audioParams[1]
        bitrateSetting = audioParams[2]
        normalizeEnabled = audioParams[3].toBoolean()
        renderFailed = false
        val pm =
            applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock =
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExtractAudio:MyWakeLock")
        // 58 * 60 * 1000 = 3,480,000 ms, so the lock lapses after 58 minutes even if it is never
        // released.
        wakeLock?.acquire(58 * 60 * 1000L) //Releasing on task removed
        renderResult = -1
        val callback = AudioCreatorCallback(this)
        val jni = JNI()
        val inputPath = inputPath
        jni.normalizeAudio = normalizeEnabled
        // Mode 2 is MODE_RENDER, so execute treats its first argument as the path string for
        // renderAudio.
        jni.mode = 2
        JNI.seekAudioSample(0, 2, MainActivity.reelOffsets)
        // The listener is a single static field, so this replaces any listener set elsewhere, and
        // progress passed to updateJniWorkProgress goes to this callback.
        JNI.listener = callback
        // Passes false before starting, as runNativeTask also does; cancelAudioCreation is the
        // call that passes true.
        JNI.stopItJni(false)
        // Blocks this worker thread until renderAudio returns.
        val result = jni.execute(inputPath!!)
        jni.notifyResult(result, inputPath)
        renderFailed = false
        // Only -1024 is a failure here. A -100 result (cancelled) leaves renderFailed false, so
        // the file is kept and the notifications are not cancelled here.
        if (result == -1024) {
            renderFailed = true
        }
        try {
            Thread.sleep(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared on every outcome, before the failure cleanup.
        putBooleanPreference(applicationContext, "rendering", false)
        releaseWakeLock()
        if (renderFailed) {
            val file = File(inputPath)
            if (file.exists()) {
                file.delete()
            }
            cancelNotifications()
        }
        stopForeground(true)
        stopSelf()
    }

    /**
     * 198234 is the ID that startForeground used in onHandleWork.
     */
    fun cancelNotifications() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(198235)
        notificationManager.cancel(198234)
    }

    /**
     * Releases only a held lock and drops the reference afterwards, so a second call from
     * onHandleWork or onTaskRemoved does nothing.
     */
    fun releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock!!.isHeld) {
                try {
                    wakeLock!!.release()
                    wakeLock = null
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    var renderResult = 0
    /**
     * True only when the last render returned -1024.
     */
    var renderFailed = false
    fun createNotification() {
        val intent = Intent(this, MainActivity::class.java)
        val b = Bundle()
        b.putInt("ifn", 1)
        intent.putExtras(b)
        // FLAG_IMMUTABLE is added only from API 23, and the intent reopens MainActivity with extra
        // "ifn" = 1.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @SuppressLint("WrongConstant")
            PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            @SuppressLint("WrongConstant")
            PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // Channels exist only from API 26; re-creating an existing channel ID keeps the user's
        // importance and sound settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val name: CharSequence = getString(R.string.rendering_channel_name)
            val description = getString(R.string.rendering_channel_description)
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel("my_channel_01", name, importance)
            mChannel.description = description
            mChannel.setSound(null, null)
            notificationManager.createNotificationChannel(mChannel)
        }
        notificationBuilder = NotificationCompat.Builder(this, "my_channel_01")
        notificationBuilder!!.setSmallIcon(R.drawable.ic_stat_name)
        notificationBuilder!!.setContentIntent(pendingIntent)
        notificationBuilder!!.setContentTitle("")
        notificationBuilder!!.setContentText(resources.getString(R.string.rendering) + "0%")
        // Starts at 0 of 100 with a determinate bar.
        notificationBuilder!!.setProgress(100, 0, false)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    private var inputPath: String? = ""
    var codec: String = ""
    var bitrateSetting: String? = ""
    private var normalizeEnabled = false
    var notificationManager: NotificationManager? = null
    var notificationBuilder: NotificationCompat.Builder? = null
    private var wakeLock: PowerManager.WakeLock? = null
    override fun onDestroy() {
        JNI.cancelAudioCreation()
        super.onDestroy()
    }

    /**
     * Runs when the user removes the app's task. It stops the native render, clears the rendering
     * flag and deletes the file at inputPath.
     */
    override fun onTaskRemoved(intent: Intent) {
        JNI.cancelAudioCreation()
        MainActivity.setRenderingFlag(applicationContext, false)
        stopForeground(true)
        val file = File(inputPath)
        if (file.exists()) {
            file.delete()
        }
        cancelNotifications()
        releaseWakeLock()
    }

    companion object {
        @JvmField
        var ready = true

        @JvmField
        var cancelled = false

        @JvmStatic
        fun sendProgressBroadcast(
            context: AudioCreatorService,
            progress: Int
        ) {
            // Receivers read the progress from the "ap" extra of an "afc" action.
            val i = Intent("afc")
            val extras = Bundle()
            extras.putInt("ap", progress)
            i.putExtras(extras)
            BroadcastManager.getInstance(context).sendBroadcast(i)
        }
    }
}
