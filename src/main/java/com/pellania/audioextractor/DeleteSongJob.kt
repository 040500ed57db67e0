/*
 * Deletes one audio file by passing a single-item list to AudioUtils.deleteSongs, then stores its
 * result in the shared deleted reference.
 */
package com.pellania.audioextractor

import app.media.AudioFileUri
import app.media.AudioUtils
import kotlin.jvm.internal.Ref

class DeleteSongJob(private val deleted:Ref.ObjectRef<Any?>, private val mainActivity:MainActivity, private val audioFile:AudioFileUri) {
    fun invokeSuspend() {
        val list = ArrayList<AudioFileUri>()
        list.add(audioFile)
        deleted.element = AudioUtils.deleteSongs(mainActivity, list)
    }
}
