/*
 * Relays callbacks from the native JNI work to the app, reading and writing state that lives on
 * AudioCreatorService: renderResult, renderFailed, the notification builder and manager, codec,
 * bitrate, and the static cancelled and ready flags. Progress is broadcast and mirrored in a
 * progress notification. Completion hands the output file to AudioUtils and records the returned
 * Uri in preferences. Finished, failed and cancelled each send an "afc" broadcast, and receivers
 * tell them apart by the "ap" extra.
 */
package app.media

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import app.prefs.PreferenceStore
import broadcast.BroadcastManager
import com.pellania.audioextractor.AudioCreatorService
import com.pellania.audioextractor.JNI
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class AudioCreatorCallback(private val service: AudioCreatorService):
    JNI.JniWorkListener {

    override fun onProgress(progress: Int) {
        AudioCreatorService.sendProgressBroadcast(service, progress)
        // Integer division, so a progress of 457 or 459 both give 45, and a full progress of 1000
        // fills the bar at 100.
        val percent = progress / 10

        // Only a change in whole percent rebuilds and reposts the notification, so the other
        // progress calls only broadcast.
        if (percent != service.renderResult) {
            service.renderResult = percent
            if (service.notificationBuilder == null) {
                service.createNotification()
            }
            service.notificationBuilder!!.setContentTitle(service.codec)
            service.notificationBuilder!!.setContentText(service.resources.getString(R.string.rendering) + percent + "%")
            service.notificationBuilder!!.setProgress(100, percent, false)
            // Progress goes out under its own notification id, while completion uses a different
            // one in onFinished.
            service.notificationManager!!.notify(198234, service.notificationBuilder!!.build())
        }

        // Hold the calling thread for as long as the flag stays set
        while (AudioCreatorService.cancelled) {
            try {
                // The thread sleeps in 50 ms steps, and an interrupt is only printed, so the loop
                // keeps waiting until the flag clears.
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

    override fun onFinished(path: String?) {
        val context = service.applicationContext

        // A null path throws here, before any background work starts.
        val audioFile = File(path!!)
        val outPath = Environment.DIRECTORY_MUSIC + "/Audio Extractor/"
        // The publishing and the rest of the result handling run in a coroutine, so this callback
        // returns before any of it completes.
        GlobalScope.launch {
            val uri = AudioUtils.publishAudioFileInMediaStoreIfPossible(
                    context, audioFile, outPath, "Audio Extractor", service.codec, service.bitrateSetting)
            AudioCreatorService.sendProgressBroadcast(service, 100)
            // renderFailed is read only after publishing, so an onFailed call made before this
            // point skips the preferences and the completion notification.
            if (!service.renderFailed) {
                // The Uri is stored as a string and may be null if AudioUtils returned no Uri.
                val editor = PreferenceStore.getDefault(context.applicationContext).edit()
                editor.putInt("ifn", 2)
                editor.apply()
                putStringPreference(context, "cau", uri?.toString())
                putStringPreference(context, "cat", service.codec)
                // The completion notification is posted only while the ready flag is false.
                if (!AudioCreatorService.ready) {
                    if (service.notificationBuilder == null) {
                        service.createNotification()
                    }
                    val intent = Intent(service, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("ifn", 2)
                    intent.putExtras(bundle)
                    // FLAG_IMMUTABLE is added only on API 23 and above, where the platform defines
                    // it.
                    val pendingIntent = PendingIntent.getActivity(service, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)
                    service.notificationBuilder!!.setContentIntent(pendingIntent)
                    service.notificationBuilder!!.setAutoCancel(true)
                    service.notificationBuilder!!.setContentTitle(service.resources.getString(R.string.completed))
                    service.notificationBuilder!!.setContentText(service.resources.getString(R.string.successfully_completed))
                    service.notificationBuilder!!.setProgress(0, 0, false)
                    service.notificationManager!!.notify(198235, service.notificationBuilder!!.build())
                }
            }
            // This broadcast goes out whether or not the render failed, and its "cau" extra
            // carries the same possibly null Uri.
            val intent = Intent("afc")
            val bundle = Bundle()
            bundle.putInt("ap", -1000)
            bundle.putString("cau", uri?.toString())
            intent.putExtras(bundle)
            BroadcastManager.getInstance(service).sendBroadcast(intent)
        }
    }

    override fun onFailed() {
        // Setting this flag is what makes the coroutine in onFinished skip its success steps.
        service.renderFailed = true
        val intent = Intent("afc")
        val bundle = Bundle()
        bundle.putInt("ap", -3000)
        intent.putExtras(bundle)
        BroadcastManager.getInstance(service).sendBroadcast(intent)
    }

    override fun onCancelled() {
        val cancelIntent = Intent("afc")
        val bundle = Bundle()
        bundle.putInt("ap", -2000)
        cancelIntent.putExtras(bundle)
        BroadcastManager.getInstance(service).sendBroadcast(cancelIntent)
    }
}
