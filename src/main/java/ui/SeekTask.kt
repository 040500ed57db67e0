package ui

import com.pellania.audioextractor.fragments.MainFragment

/** Moves playback to [seconds]; run by runPaused while the track plays. */
class SeekTask(val fragment: MainFragment, val seconds: Float) : () -> Unit {
    override fun invoke() {
        fragment.audioPlayer.seekTo(seconds)
    }
}
