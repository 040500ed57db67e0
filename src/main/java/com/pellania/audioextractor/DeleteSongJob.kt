package com.pellania.audioextractor

import app.media.AudioFileUri
import app.media.AudioUtils
import kd.m_2

/**
 * Wraps the single file in a list for deleteSongs.
 */
class DeleteSongJob(private val deleted:m_2<Any?>, private val mainActivity:MainActivity, private val audioFile:AudioFileUri) {
    fun invokeSuspend() {
        val list = ArrayList<AudioFileUri>()
        list.add(audioFile)
        deleted.a = AudioUtils.deleteSongs(mainActivity, list)
    }
}
