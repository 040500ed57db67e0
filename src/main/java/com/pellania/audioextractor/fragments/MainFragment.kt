/*
 * Runs the main editing screen for one sound track. It binds the waveform layout, the player bar,
 * the quick buttons and the options menu, and turns taps into edits on the track's filter list. An
 * edit first changes the SoundTrack, is then recorded as an undo task on the activity, and is
 * finally pushed to JNI by updateTrimsAndDuration and updateFilters, which also reset the player's
 * duration. State shared with MainActivity (currentTrack, audioSources, isProcessing and the undo
 * and redo stacks) is read through mainActivity() on each use. While isProcessing is set,
 * navigation and back requests are parked in pendingDestination or pendingBack, and onDiscardAll
 * carries them out.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.pellania.audioextractor.JNI
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.myviews.RulerDecimal
import com.pellania.audioextractor.myviews.SoundTrackLayout
import app.media.AppViewModel
import app.media.FragmentClickListener as OptionsClickListener
import app.media.ViewClickListener as OverlayClickListener
import app.media.TrackListener as PlayerEventsListener
import app.media.ClickDispatcher as QuickActionListener
import app.media.TrackPlaybackController
import core.disableView
import core.enableView
import core.fadeOut
import core.hideView
import core.makeInvisible
import core.screenSize
import core.setMenuItemEnabled
import core.setPreference
import core.setViewVisible
import core.showConfirmationDialog
import core.showConfirmationDialogRes
import core.showMenuItem
import core.showView
import databinding.FrMainBinding
import dialogs.FileNameDialog
import app.dialog.TwoOptionsDialog
import filters.Fade
import filters.FadeIn
import filters.FadeOut
import filters.Filter
import filters.FilterTrim
import filters.VolumeRamp
import history.EditTask
import history.FilterAdd
import history.FilterRemover
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.ViewClickListener as ZoomOverlayClickListener
import tracks.SoundTrack
import app.audioextractor.handlers.DrawerFragment
import app.audioextractor.handlers.LeaveEditionTask
import app.audioextractor.handlers.LockSwipeToggleTask
import app.audioextractor.handlers.RemoveTrimTask
import app.audioextractor.handlers.ResetSoundTrackTask
import app.audioextractor.handlers.RestoreSoundTrackTask
import ui.SeekTask
import app.audioextractor.handlers.SliderStartListener
import app.audioextractor.handlers.TrackPlaybackListener
import app.audioextractor.handlers.TrimAnimatorUpdateListener
import app.audioextractor.handlers.ViewClickHandler
import app.audioextractor.handlers.VolumeRulerListener
import ui.ZoomSeekBarListener
import java.util.ArrayList

/**
 * Lifecycle: onCreateView inflates the binding, and onViewCreated creates audioPlayer and wires
 * the listeners. onResume may restore a saved session away from the main thread. Every method that
 * dereferences binding with !! must run between onCreateView and onDestroyView.
 */
class MainFragment : DrawerFragment() {
    /**
     * Set in onCreateOptionsMenu and cleared after each navigateTo. findMenuItem and hideMenuItems
     * treat null as no menu, so menu updates are skipped until the menu is created again.
     */
    var optionsMenu: Menu? = null
    /**
     * Set by pausePlaybackForEdit when it had to stop playback, and read by resumePlayback to
     * start it again. The volume ruler resets it to false before attaching its listeners.
     */
    @JvmField var wasPlayingBeforeEdit = false
    /**
     * Snapshot of the player state taken in onPlaybackRefresh. onTrimRequested uses it to choose
     * between a paused seek and a direct seek.
     */
    var wasPlaying = false
    /**
     * Assigned in onViewCreated; reading it before then throws, so the listener callbacks and
     * update methods below depend on the view having been created.
     */
    lateinit var audioPlayer: TrackPlaybackController
    @JvmField var handler: Handler? = null
    /**
     * Destination parked by navigateTo while audio is processing; onDiscardAll navigates to it and
     * then clears it.
     */
    var pendingDestination: Int? = null
    /**
     * Back request parked by onRefresh while audio is processing; onDiscardAll replays onRefresh
     * and then clears the flag.
     */
    var pendingBack: Boolean = false

    /**
     * Set to null in onDestroyView; callbacks that can arrive after that point check isAdded
     * before touching it.
     */
    @JvmField var binding: FrMainBinding? = null

    /**
     * Attached to the voice layout in restoreTrackState. Each callback reads currentTrack from the
     * activity when it is called, so it follows a replaced track without being attached again.
     */
    val soundTrackListener = object : SoundTrackLayout.CommonEventsListener {

        // Every envelope edit is pushed to the JNI filter array at once, and playback then resumes
        // if pausePlaybackForEdit had stopped it.
        override fun onEnvelopeChanged() {
            updateFilters(mainActivity().currentTrack)
            resumePlayback()
        }

        override fun onWaveformTap() {
            // A tap on the waveform can only pause playback; it never starts it.
            if (audioPlayer.isPlayerPlaying) audioPlayer.togglePlayback()
        }

        override fun onTrackCleared() {
            // Clears isProcessing first. With no source left, the empty layout is discarded.
            // Otherwise the first source is marked loaded and the global volume goes back to 100
            // percent before the session is saved.
            mainActivity().isProcessing = false
            if (mainActivity().audioSources.size == 0) {
                discardTrack(binding!!.voiceTrackLayout, true)
            } else {
                mainActivity().audioSources[0].loaded = true
                MainActivity.volumePercent = 100
                applyGlobalVolume()
                // The drawer stays disabled while a track is open; discardTrack and onDiscardAll
                // enable it again.
                mainActivity().setDrawerEnabled(false)
                mainActivity().saveSession()
            }
        }

        override fun onTrimRequested(timeInSec: Float, filter: Filter?) {
            // Any trim request ends selection-only playback.
            mainActivity().currentTrack!!.playSelection = false
            // Without a filter this is a plain seek. When playback was running, the seek goes
            // through runPaused with a SeekTask so that the player is stopped around it.
            if (filter == null) {
                if (wasPlaying) {
                    if (mainActivity().currentTrack != null) audioPlayer.runPaused(SeekTask(this@MainFragment, timeInSec))
                } else audioPlayer.seekTo(timeInSec)
            }
            // Filter taps are ignored while another edit is open.
            if (filter != null && !mainActivity().currentTrack!!.isEditing) {
                // A trim is not edited in place: tapping it asks whether to remove it, and
                // RemoveTrimTask runs once the user confirms.
                if (filter is FilterTrim) {
                    mainActivity().pausePlayback()
                    val wm = binding!!.voiceTrackLayout
                    val startSample = filter.start.toFloat()
                    val info = wm.track!!.audioInfo!!
                    // The dialog is labelled with the trim's start time. For example, start sample
                    // 2866500 at 44100 Hz is 65 s; formatElapsedTime gives 01:05 and the leading
                    // zero is cut, giving 1:05.
                    var time = DateUtils.formatElapsedTime((startSample / (info.sampleRate * 1f)).toInt().toLong())
                    if (time.startsWith("0")) time = time.substring(1)
                    mainActivity().showConfirmationDialog(
                        getString(R.string.remove_trim_at, time),
                        RemoveTrimTask(wm, filter, this@MainFragment)
                    )
                } else {
                    // Any other filter puts the track into edit mode on that filter. The selection
                    // markers hide, the waveform draws its borders, and the panels switch to the
                    // filter buttons because isFilterMode is now true.
                    val wm = binding!!.voiceTrackLayout
                    wm.soundTrack!!.isEditing = true
                    wm.selectFilter(filter)
                    makeInvisible(wm.startMarker)
                    makeInvisible(wm.endMarker)
                    wm.waveform.setShowBorders(true)
                    wm.refreshPlaybackState()
                    updatePanels()
                }
            }
        }

        override fun onPlaybackStart() {
            // This callback can arrive after the fragment is detached, when binding is no longer
            // valid.
            if (!isAdded) return
            val wm = binding!!.voiceTrackLayout
            wm.setPlaybackListener(TrackPlaybackListener(wm, this@MainFragment))
            // The cursor position is read before the player is reset, so that the final seek
            // starts at the cursor rather than at the 0 set below.
            val startMarkerSeconds = binding!!.voiceTrackLayout.waveform
                .pixelsToSeconds(mainActivity().currentTrack!!.cursorPosition)
            audioPlayer.enableControls()
            // Attach the current track to the player and reset its slider
            val player = audioPlayer
            val track = mainActivity().currentTrack
            if (track == null) {
                player.track = null
                player.eventsListener = null
            } else {
                player.track = track
                player.eventsListener = PlayerEventsListener(player)
                player.engine.setPlayingEventsListener(player.eventsListener)
                // The slider works in milliseconds, so a 12.5 s track gives a max of 12500.
                player.duration = track.durationSeconds()
                binding!!.playerSlider.max = (player.duration * 1000).toInt()
                player.position = 0f
                binding!!.playerSlider.progress = 0
                player.updateTimeLabels()
            }
            // This seek runs after the position was reset to 0, so it is the value that stays.
            audioPlayer.seekTo(startMarkerSeconds)
            // restoreTrims is a one-shot flag. It is cleared before the session's trims are passed
            // to JNI and the layout redraws its filters and playback state.
            if (mainActivity().restoreTrims) {
                mainActivity().restoreTrims = false
                updateTrimsAndDuration(mainActivity().currentTrack!!)
                val layout = binding!!.voiceTrackLayout
                layout.track!!.update()
                layout.refreshFilters()
                layout.refreshPlaybackState()
            }
            updateControls()
            updateMenuItems(false)
            updateVolumeText()
        }

        override fun onPlaybackPause() {
            // Pausing from the layout records whether playback has to be resumed later.
            pausePlaybackForEdit()
        }

        override fun onDiscardAll() {
            if (!isAdded) return
            mainActivity().setDrawerEnabled(true)
            mainActivity().saveSession()
            mainActivity().isProcessing = false
            // Sources are released from the last index down. Each one is removed from the list
            // before its path is passed to JNI.releaseAudioSource.
            while (mainActivity().audioSources.size > 0)
                JNI.releaseAudioSource(mainActivity().audioSources.removeAt(mainActivity().audioSources.size - 1).path)
            val waveform = binding!!.voiceTrackLayout.waveform
            if (waveform.cachedBitmap != null) waveform.cachedBitmap = null
            hideView(binding!!.voiceTrackLayout.progress)
            if (mainActivity().currentTrack != null) mainActivity().currentTrack!!.release()
            mainActivity().currentTrack = null
            mainActivity().audioSources.clear()
            updateControls()
            // A parked destination takes priority over a parked back request. Only one of them
            // runs per discard, and each is cleared after use.
            val destination = pendingDestination
            if (destination != null) {
                navigateTo(destination)
                pendingDestination = null
            } else if (pendingBack) {
                onRefresh()
                pendingBack = false
            }
        }

        override fun onPlaybackRefresh() {
            wasPlaying = audioPlayer.isPlayerPlaying
        }

        override fun onSeekDone() {}

        override fun onFlingDone() {}
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without setHasOptionsMenu the framework would not call onCreateOptionsMenu, and
        // optionsMenu would stay null.
        setHasOptionsMenu(true)
        val bind = FrMainBinding.inflate(inflater, group, false)
        binding = bind
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioPlayer = TrackPlaybackController(this)
        // A layerType of -1 is replaced with hardware layers; any other value is kept as it is.
        if (mainActivity().layerType == -1) {
            mainActivity().layerType = View.LAYER_TYPE_HARDWARE
        }
        // One ViewClickHandler instance is shared by every button in the list below.
        val dispatch = ViewClickHandler(this, 0)
        binding!!.apply {
            listOf(
                qmEditVoice, qmPercentageVolume, fabExport, filMoveStartMarker, filMoveEndMarker,
                filPlaySelection, filFadeIn, filFadeOut
            ).forEach { it.setOnClickListener(dispatch) }
            qmVoiceOptions.setOnClickListener(OptionsClickListener(this@MainFragment, 1))
            fabExport.setOnClickListener(dispatch)
        }
        // Controls and panels are set up first. restoreTrackState may then create a new SoundTrack
        // and calls updateControls again.
        handler = Handler(Looper.getMainLooper())
        updateControls()
        updatePanels()
        restoreTrackState()
        mainActivity().navView.menu.setGroupVisible(R.id.nav_middle, true)
        updateVolumeText()
    }

    /**
     * Dispatches the quick buttons and filter-panel buttons by view id. The two trim ids arrive
     * through onOptionSelected from the quick menu built in confirmSelection.
     */
    fun handleQuickButton(buttonId: Int) {
        val t = binding!!.voiceTrackLayout
        when (buttonId) {
            R.id.fab_export -> {
                // Playback stops before the permission request or the file name dialog appears.
                mainActivity().pausePlayback()
                requestSaveAudio()
            }
            R.id.fil_fade_in -> {
                val track = t.soundTrack!!
                val task = ResetSoundTrackTask(this, t, track)
                // The checks run in the order written and the first match wins. With a FadeOut
                // selected, the edit is confirmed and the marker editor reopens. With a Fade
                // selected, the edit is confirmed before ResetSoundTrackTask runs. With anything
                // else the task runs at once.
                if (track.selectedFilter is FadeOut) {
                    confirmSelection(t, false)
                    handleActionMenuItem(R.id.action_show_voice_markers)
                } else if (track.selectedFilter is Fade) {
                    confirmSelection(t, false)
                    task()
                } else task()
            }
            R.id.fil_fade_out -> {
                val track = t.soundTrack!!
                val task = RestoreSoundTrackTask(this, t, track)
                // Same pattern in the other direction. A selected Fade is confirmed and the marker
                // editor reopens; a selected FadeOut is confirmed before RestoreSoundTrackTask
                // runs; otherwise the task runs at once.
                if (track.selectedFilter is Fade) {
                    confirmSelection(t, false)
                    handleActionMenuItem(R.id.action_show_voice_markers)
                } else if (track.selectedFilter is FadeOut) {
                    confirmSelection(t, false)
                    task()
                } else task()
            }
            R.id.fil_move_start_marker -> {
                // Moves the start marker to the cursor, clamped to 0..lengthInPixels; if that
                // passes the end marker, the end marker follows. Example: with length 800, a
                // cursor at 900 puts start at 800 and drags an end marker at 600 up to 800.
                var f = t.track!!.cursorPosition
                if (f < 0) f = 0
                if (f > t.track!!.lengthInPixels) f = t.track!!.lengthInPixels
                t.track!!.startMarker = f
                if (t.track!!.startMarker > t.track!!.endMarker) t.track!!.endMarker = t.track!!.startMarker
                t.updateMarkers()
                t.refreshPlaybackState()
            }
            R.id.fil_move_end_marker -> {
                // Mirror of the start case. A cursor at -5 becomes 0, and a start marker at 200 is
                // pulled down to 0 so that start never exceeds end.
                var f = t.track!!.cursorPosition
                if (f < 0) f = 0
                if (f > t.track!!.lengthInPixels) f = t.track!!.lengthInPixels
                t.track!!.endMarker = f
                if (t.track!!.endMarker < t.track!!.startMarker) t.track!!.startMarker = t.track!!.endMarker
                t.updateMarkers()
                t.refreshPlaybackState()
            }
            R.id.fil_play_selection -> {
                // playSelection is set before the seek and the toggle, and stays true until the
                // next onTrimRequested clears it.
                mainActivity().pausePlayback()
                t.soundTrack!!.playSelection = true
                audioPlayer.seekTo(
                    if (mainActivity().currentTrack == null) t.startMarkerSeconds else t.masterStartMarkerSeconds
                )
                audioPlayer.togglePlayback()
            }
            R.id.fil_trim_outside -> {
                // Runs with the player paused. It keeps only the selected span a..b by adding two
                // trims, one from b to numSamples and one from 0 to a. It then removes the last
                // FadeIn and adds start and end fades sized to the marker span.
                audioPlayer.runPaused {
                    val trk = t.soundTrack!!
                    val orgOffset = trk.offset
                    val filt = t.soundTrack!!.selectedFilter
                    if (filt != null) {
                        val a = filt.start
                        val b = filt.end
                        val orgA = t.waveform.samplesToPixels(a)
                        // inserted holds the filters the layout added during this edit. FadeIn
                        // entries are left out of the undo list, which receives the two new trims
                        // and both new fades instead.
                        val inserted = t.insertedFilters()
                        val f = FilterTrim(b, t.track!!.audioInfo!!.numSamples)
                        t.insertFilter(f)
                        t.drawFilter(f)
                        val e = FilterTrim(0, a)
                        t.insertFilter(e)
                        t.drawFilter(e)
                        inserted.add(f)
                        inserted.add(e)
                        val undoable = inserted.filter { it !is FadeIn }
                        val added = ArrayList<Filter>()
                        val fadeIn = t.track!!.filters.findLast { it is FadeIn }
                        t.track!!.filters.remove(fadeIn)
                        // Span of the marker range in samples, counting both end pixels. For
                        // example, markers at 100 and 299 px give 200 px, which pixelsToSamples
                        // then converts.
                        val fadeSpan = t.waveform.pixelsToSamples(t.track!!.endMarker - t.track!!.startMarker + 1)
                        val startFade = t.createStartFade(fadeSpan)
                        val endFade = t.createEndFade(fadeSpan)
                        t.track!!.filters.add(startFade)
                        t.track!!.filters.add(endFade)
                        t.track!!.update()
                        added.addAll(undoable)
                        added.add(startFade)
                        added.add(endFade)
                        t.waveform.addFilter(endFade)
                        t.waveform.invalidate()
                        // A single FilterRemover undoes the whole outside trim. The redo history
                        // is dropped because a new edit was made.
                        mainActivity().addUndoTask(FilterRemover(mainActivity(), 0, added))
                        // Edit mode ends and the player returns to 0, because the head before a
                        // has been cut away.
                        t.setOffset(0)
                        updateUndoRedo()
                        clearRedoTasks()
                        t.waveform.setShowBorders(false)
                        t.soundTrack!!.isEditing = false
                        audioPlayer.seekTo(0f)
                        // Keeps the view on the same audio by moving the scroll left by the pixel
                        // width of the removed head. Offset 500 with a 300 px head gives 200; a
                        // head wider than the offset gives 0. When the waveform is not ready and
                        // this is reel 1, the shift goes into extraOffset instead.
                        if (binding!!.voiceTrackLayout.waveformReady) {
                            val dif = orgOffset - orgA
                            t.setOffset(if (dif >= 0) dif else 0)
                            t.applyOffset()
                        } else if (t.nReel == 1) {
                            t.extraOffset = t.soundTrack!!.extraOffset - orgA
                        }
                        // Trims are pushed only after the filter list has changed, so playback and
                        // the shown duration match the new list.
                        updateTrimsAndDuration(t.soundTrack!!)
                        t.refresh()
                        updatePanels()
                    }
                    // The dirty flag and the session save happen even when no filter was selected.
                    saveEditState()
                    mainActivity().saveSession()
                }
            }
            R.id.fil_trim_inside -> {
                // Turns the selected range into a trim that cuts it out, while keeping its place
                // among linked filters.
                audioPlayer.runPaused {
                    val added = ArrayList<Filter>()
                    var f: Filter? = null
                    val track = t.track
                    // Needs a track, a selected filter and at least one filter in the list.
                    // Otherwise only the panels, history and duration are refreshed.
                    if (track != null && track.selectedFilter != null && track.filters.size != 0) {
                        t.saveSelection()
                        t.updateMarkers()
                        // Turn the selected filter into a trim that takes over its links
                        val split: Filter = t.track!!.relatedFilters(t.track!!.selectedFilter!!, true).first()
                        t.track!!.filters.remove(split)
                        // Every position, padding, link, ownership and layer field is copied, so
                        // the trim takes exactly the place of the filter it replaces.
                        val fTrim = FilterTrim(split.start, split.end)
                        fTrim.start = split.start
                        fTrim.end = split.end
                        fTrim.group = split.group
                        fTrim.startPadding = split.startPadding
                        fTrim.endPadding = split.endPadding
                        fTrim.linkedPrev = split.linkedPrev
                        fTrim.linkedNext = split.linkedNext
                        fTrim.owner = split.owner
                        fTrim.source = split.source
                        fTrim.layer = split.layer
                        // Filters owned by the replaced filter move over to the trim. A filter
                        // that followed it is unlinked and linked after the trim instead.
                        for (fi in t.track!!.filters) {
                            if (fi.owner === split) fi.owner = fTrim
                            val prev = fi.linkedPrev
                            if (prev === split) {
                                prev?.linkedNext = null
                                fi.linkedPrev = null
                                fTrim.link(fi)
                            }
                        }
                        split.source = null
                        t.track!!.filters.add(fTrim)
                        t.track!!.update()
                        t.rebuildFilters()
                        t.drawFilter(fTrim)
                        t.track!!.selectedFilter = null
                        t.refresh()
                        t.invalidateFilters()
                        added.add(fTrim)
                    }
                    updatePanels()
                    val newTrk = t.soundTrack!!
                    // The last filter in the list becomes the FilterAdd undo entry; after a swap,
                    // that is the new trim.
                    if (newTrk.filters.size > 0) f = newTrk.filters[newTrk.filters.size - 1]
                    clearRedoTasks()
                    if (f != null) {
                        mainActivity().addUndoTask(FilterAdd(mainActivity(), f, 0))
                        updateUndoRedo()
                    }
                    updateTrimsAndDuration(t.soundTrack!!)
                    t.refresh()
                    if (f != null) {
                        // With the waveform ready, the scroll target is shifted back by
                        // extraOffsetInSamples; otherwise the raw start sample is used.
                        if (binding!!.voiceTrackLayout.waveformReady) {
                            val s = f.start - t.extraOffsetInSamples
                            binding!!.voiceTrackLayout.scrollToSample(s)
                        } else t.scrollToSample(f.start)
                    }
                    saveEditState()
                    mainActivity().saveSession()
                }
            }
            R.id.qm_edit_voice -> handleActionMenuItem(R.id.action_show_voice_markers)
            // Opens the volume ruler overlay over content, at the position that sliderPosition
            // works out from the player menu.
            R.id.qm_percentage_volume -> {
                removeVolumeSliders()
                val content = binding!!.content
                val (sliderLeft, spaceTop) = mainActivity().sliderPosition(content, binding!!.playerMenu)
                // When a root is given, inflate attaches the layout to content and returns content
                // itself, which is why the slider frame is then looked up by id.
                val globalView: View = layoutInflater.inflate(R.layout.layout_volume, content)
                val frame = globalView.findViewById<ConstraintLayout>(R.id.global_slider)!!
                frame.layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = R.id.content
                    topToTop = R.id.content
                    endToEnd = R.id.content
                    bottomToBottom = R.id.content
                }
                // Cleared so that a later resumePlayback does nothing until pausePlaybackForEdit
                // runs again.
                wasPlayingBeforeEdit = false
                val decimalListener = VolumeRulerListener(this)
                val slideStartListener = SliderStartListener(this)

                val ruler = frame.findViewById<RulerDecimal>(R.id.voice_volume_ruler)!!

                // Smallest power of ten that makes each of min, max and step whole
                var vMin = 1f
                // With min 0, max 200 and step 1, every probe is already whole, so each loop exits
                // at once and the multiplier stays 1. A step of 0.25 would instead need 100, since
                // 0.25 times 10 is still 2.5.
                var probe = 0f
                while (probe - probe.toInt() != 0f) {
                    vMin *= 10f
                    probe = 0f * vMin
                }
                ruler.multiplier = vMin
                var vMax = 1f
                probe = 200f
                while (probe - probe.toInt() != 0f) {
                    vMax *= 10f
                    probe = 200f * vMax
                }
                if (vMax > ruler.multiplier) ruler.multiplier = vMax
                var d = 1f
                probe = 1f
                while (probe - probe.toInt() != 0f) {
                    d *= 10f
                    probe = 1f * d
                }
                if (d > ruler.multiplier) ruler.multiplier = d
                ruler.decimals = 0
                // decimals counts the powers of ten in the multiplier: a multiplier of 1 gives 0
                // and 100 would give 2.
                var dv = 10f
                while (ruler.multiplier / dv >= 1f) {
                    ruler.decimals++
                    dv *= 10f
                }
                // Ruler values are integers scaled by the multiplier. With multiplier 1 the range
                // is 0 to 200 in steps of 1, and currentValue is the volume percent itself.
                ruler.minValue = (0f * ruler.multiplier).toInt()
                ruler.maxValue = (200f * ruler.multiplier).toInt()
                ruler.stepValue = (1f * ruler.multiplier).toInt()
                ruler.rebuild()
                ruler.currentValue = MainActivity.volumePercent
                ruler.setOnVisibleValueChanged(decimalListener)
                ruler.setOnSlideStart(slideStartListener)

                val rulerFrame = frame.findViewById<FrameLayout>(R.id.voice_ruler_container)!!
                val lp = rulerFrame.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = spaceTop
                lp.leftMargin = sliderLeft
                rulerFrame.layoutParams = lp

                frame.setOnClickListener(ViewClickHandler(this, 1))
                frame.bringToFront()
                showView(frame)
            }
        }
    }

    /**
     * Every overlay built here carries the id global_slider: the volume frame, the zoom bar and
     * the trim quick menu. The loop removes them one at a time until none is found, so duplicates
     * are cleared too.
     */
    fun removeVolumeSliders() {
        if (!isAdded) return
        var view = binding!!.content.findViewById<View>(R.id.global_slider)
        while (view != null) {
            binding!!.content.removeView(view)
            view = binding!!.content.findViewById(R.id.global_slider)
        }
    }

    /**
     * Pairs with resumePlayback. It pauses only if playback is running and records that, so the
     * later resume restores the earlier state and never starts playback that was off.
     */
    fun pausePlaybackForEdit() {
        if (audioPlayer.isPlayerPlaying) {
            audioPlayer.togglePlayback()
            wasPlayingBeforeEdit = true
        } else wasPlayingBeforeEdit = false
    }

    /**
     * Builds the voice layout's track from the activity's sources. If any source is not loaded
     * yet, the track state is reset and a fresh SoundTrack replaces the current one with
     * isProcessing set; onTrackCleared or onDiscardAll clears that flag later. The layout stays
     * invisible here.
     */
    fun restoreTrackState() {
        val trkList = mainActivity().audioSources
        val mustRefresh = trkList.any { !it.loaded }
        if (mustRefresh) {
            // resetPreview zeroes the first two entries of the shared preview progress before a
            // reload.
            if (mainActivity().resetPreview) {
                val progress = MainActivity.previewProgress
                progress[0] = 0
                progress[1] = 0
            }
            mainActivity().resetTrackState()
        }
        // Returns early when there is nothing to show, meaning no reload with sources pending and
        // no current track. For example, all sources loaded and no track leaves the layout empty.
        if (!(mustRefresh && mainActivity().audioSources.size > 0) && mainActivity().currentTrack == null) {
            updateControls()
            return
        }
        val wm = binding!!.voiceTrackLayout
        makeInvisible(wm)
        binding!!.voiceTrackLayout.setCommonEventsListener(soundTrackListener)
        if (mustRefresh) {
            // The old track is released and both JNI arrays are emptied, so no trims or filters
            // from it carry over to the new track.
            if (mainActivity().currentTrack != null) {
                mainActivity().currentTrack!!.release()
                JNI.updateTrimsArray(IntArray(0), 0, 0)
                JNI.updateFiltersArray(FloatArray(0), 0, 0)
            }
            mainActivity().isProcessing = true
            mainActivity().currentTrack = SoundTrack(mainActivity().audioFormat)
        }
        binding!!.voiceTrackLayout.soundTrack = mainActivity().currentTrack
        updateControls()
    }

    /**
     * Asks for write permission first, with request code 14. onPermissionGranted calls this method
     * again once permission is granted, and only then does the file name dialog open.
     */
    fun requestSaveAudio() {
        var canGo = true
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 14)
            canGo = false
        }
        if (canGo) {
            val fileNameDialog = FileNameDialog()
            fileNameDialog.isCancelable = true
            // The callback can fire after the fragment has left, so it checks isAdded. It then
            // hides an open keyboard, starts the save, clears the export flags and moves to
            // destination_creating_audio.
            fileNameDialog.onNameChosen = { title, fileExt, _ ->
                if (isAdded) {
                    if (mainActivity().isKeyboardOpen) {
                        val imm =
                            mainActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    }
                    mainActivity().saveAudio(title, fileExt)
                    mainActivity().saveSession()
                    mainActivity().exportAborted = false
                    MainActivity.pendingExport = null
                    navigateTo(R.id.destination_creating_audio, null)
                }
            }
            fileNameDialog.show(mainActivity().supportFragmentManager, "AudioName")
        }
    }

    /**
     * Builds the trim list for JNI from the sorted trims and works out the playable length. Each
     * trim gives a start and end pair shifted by the total length of all earlier trims. Example:
     * trims at 100 with length 50 and at 300 with length 20 give the pairs 100..150 and 350..370.
     */
    fun updateTrimsAndDuration(trk: SoundTrack) {
        // A track whose sound could not be read has nothing to trim.
        if (trk.audioInfo == null) return
        val clipsList = ArrayList<Int>()
        var offset = 0
        for (clip in trk.sortedFilters) {
            if (clip is FilterTrim) {
                val len = trk.trimLength(clip)
                clipsList.add(clip.start + offset)
                clipsList.add(clip.start + len + offset)
                offset += len
            }
        }
        // The pair count passed on is size / 2; with no trims an empty array is sent.
        val trimsArr = if (clipsList.size > 0) IntArray(clipsList.size) { i -> clipsList[i] } else IntArray(0)
        JNI.updateTrimsArray(trimsArr, trimsArr.size / 2, 0)
        // Filters are sent again on every trim update.
        updateFilters(trk)
        // dur is the total length of all pairs; in the example above, 50 + 20 = 70 samples.
        var dur = 0
        run {
            var i = 0
            while (i < trimsArr.size) {
                dur += trimsArr[i + 1] - trimsArr[i]
                i += 2
            }
        }
        // Playable samples are the total minus the cut. For example, 44170 total samples minus 70
        // leaves 44100, which at 44100 Hz sets the player to one second.
        trk.audioInfo!!.numSamples = trk.audioInfo!!.totalSamples - dur
        val seconds = trk.audioInfo!!.numSamples.toFloat() / (trk.audioInfo!!.sampleRate * 1.0f)
        audioPlayer.setDuration(seconds)
    }

    /**
     * Everything is hidden first. Edit mode then shows zoom, cancel and ok; otherwise zoom, undo
     * and redo are shown, their enabled state is refreshed, and the options button appears once
     * the waveform is ready.
     */
    fun updateMenuItems(isEdit: Boolean) {
        if (isEdit) {
            hideMenuItems()
            findMenuItem(R.id.action_zoom)?.showMenuItem()
            findMenuItem(R.id.action_cancel)?.showMenuItem()
            findMenuItem(R.id.action_ok)?.showMenuItem()
        } else {
            hideMenuItems()
            findMenuItem(R.id.action_zoom)?.showMenuItem()
            findMenuItem(R.id.action_undo)?.showMenuItem()
            findMenuItem(R.id.action_redo)?.showMenuItem()
            updateUndoRedo()
            if (binding!!.voiceTrackLayout.waveformReady) showView(binding!!.qmVoiceOptions)
        }
        updateTitle()
    }

    /**
     * Swaps the button panels by edit mode and then refreshes the menu items, so that panels and
     * menu agree with isFilterMode.
     */
    fun updatePanels() {
        if (isFilterMode) {
            fadeOut(binding!!.mainButtonsPanel, null)
            showView(binding!!.filterButtonsPanel)
        } else {
            fadeOut(binding!!.filterButtonsPanel, null)
            showView(binding!!.mainButtonsPanel)
        }
        updateMenuItems(isFilterMode)
    }

    /**
     * The marker item is enabled only when a track is open and nothing is processing. Without a
     * ready waveform the player is reset to 0:00 and dimmed to 0.3 alpha rather than hidden.
     */
    fun updateControls() {
        val noAudio = !mainActivity().isProcessing
        findMenuItem(R.id.action_show_voice_markers)?.setMenuItemEnabled(mainActivity().let {
            (it.currentTrack != null && !it.isProcessing)
        } && noAudio)
        if (binding!!.voiceTrackLayout.waveformReady) {
            enableView(binding!!.qmPercentageVolume)
            enableView(binding!!.qmEditVoice)
            enableView(binding!!.fabExport)
            audioPlayer.enableControls()
        } else {
            disableView(binding!!.qmPercentageVolume)
            disableView(binding!!.qmEditVoice)
            disableView(binding!!.fabExport)
            binding!!.playerPlay.isEnabled = false
            binding!!.playerSlider.progress = 0
            binding!!.playerSlider.isEnabled = false
            binding!!.playerCurrTime.setText(R.string._0_00)
            binding!!.playerTotalTime.setText(R.string._0_00)
            binding!!.playerMenu.alpha = 0.3f
        }
        setViewVisible(binding!!.voiceBgImage, mainActivity().currentTrack == null)
        updateTitle()
    }

    /**
     * When a track is open, the action bar title is left empty; otherwise it shows the app name.
     */
    fun updateTitle() {
        if (mainActivity().currentTrack != null) mainActivity().title = "" else mainActivity().setTitle(R.string.app_name)
    }

    fun updateVolumeText() {
        binding!!.qmPercentageVolume.text = MainActivity.volumePercent.toString()
    }

    /**
     * Continues only after the base class call and only while the fragment is added. While audio
     * is processing, the destination is parked, audio is stopped and onDiscardAll finishes the
     * move. Before leaving, it stops playback, ends any open edit and dismisses an open overlay.
     */
    override fun navigateTo(destination: Int, args: Bundle?) {
        super.navigateTo(destination, args)
        if (!isAdded) return

        // While audio is being processed, stop it and navigate once it is released
        if (mainActivity().isProcessing) {
            pendingDestination = destination
            stopAudio()
            return
        }

        if (destination == R.id.destination_help) {
            enableView(binding!!.qmEditVoice)
        }

        mainActivity().pausePlayback()

        val current = mainActivity().currentTrack
        if (current != null && current.isEditing) {
            resetLayout(binding!!.voiceTrackLayout, false)
        }

        val sliderView = mainActivity().findViewById<View>(R.id.global_slider)
        if (sliderView != null) dismissSliderView(sliderView)

        try {
            val navController = NavHostFragment.findNavController(this)
            when (destination) {
                R.id.destination_choose_video -> {
                    // Storage screens need a permission first. Each request uses its own code (3,
                    // 2 or 1) so that onPermissionGranted can repeat the matching navigation.
                    var hasPermission = true
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 3)
                        hasPermission = false
                    }
                    if (hasPermission) {
                        navController.navigate(R.id.action_home_to_choose_song, Bundle(), null)
                    }
                }

                R.id.destination_creating_audio -> {
                    var hasPermission = true
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                        hasPermission = false
                    }
                    if (hasPermission) {
                        navController.navigate(R.id.action_home_to_creating_audio, Bundle(), null)
                    }
                }

                R.id.destination_my_audios -> {
                    var hasPermission = true
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                        hasPermission = false
                    }
                    if (hasPermission) {
                        val bundleWithPath = Bundle()
                        bundleWithPath.putBoolean("goBackToRoot", false)
                        navController.navigate(R.id.action_home_to_my_audios, bundleWithPath, null)
                    }
                }
                R.id.destination_help -> {
                    resetMenuIconsAlpha()
                    navController.navigate(R.id.action_home_to_help, Bundle(), null)
                }
            }

            // The menu reference is dropped after navigating; onCreateOptionsMenu sets it again
            // when the menu is rebuilt.
            optionsMenu = null
        } catch (e: Exception) {
            // A failed navigation is only logged, and the fragment stays where it is.
            e.printStackTrace()
        }
    }

    /**
     * Handles back in priority order: park it while processing, otherwise close an open overlay,
     * otherwise cancel an edit, otherwise leave.
     */
    override fun onRefresh() {
        // While audio is being processed, stop it and go back once it is released
        if (mainActivity().isProcessing) {
            pendingBack = true
            stopAudio()
            return
        }
        // Close an open slider first
        if (mainActivity().findViewById<View?>(R.id.global_slider) != null) {
            val globalView = mainActivity().findViewById<View>(R.id.global_slider)!!
            dismissSliderView(globalView)
        }
        // Otherwise if editing a track, cancel edit
        else if (mainActivity().currentTrack != null && mainActivity().currentTrack!!.isEditing) {
            handleActionMenuItem(R.id.action_cancel)
        }
        // Otherwise leave, asking first when a track is open
        else {
            // With no track open, the ars preference is set to false and the app exits. With a
            // track open, the user must first confirm, which runs LeaveEditionTask.
            if (mainActivity().currentTrack == null) {
                mainActivity().setPreference("ars", false)
                mainActivity().exitApp()
            } else {
                mainActivity().showConfirmationDialogRes(R.string.leave_edition_quest, LeaveEditionTask(this))
            }
        }
    }

    /**
     * Dispatches drawer items, and any id not listed here goes to handleNavFilterItem. The drawer
     * is closed and the event reported as handled in every case.
     */
    override fun handleMenuItem(mi: MenuItem): Boolean {
        val id = mi.itemId
        when (id) {
            R.id.nav_help -> navigateTo(R.id.destination_help, null)
            R.id.nav_my_audios -> navigateTo(R.id.destination_my_audios, null)
            R.id.nav_swipe_right -> {
                // The six option slots hold an id, a label and an icon for each of the two
                // choices. The preselected one follows AppViewModel.swipeLocked.
                val dialog = TwoOptionsDialog()
                val options = dialog.options
                options[0] = R.id.lock_swipe
                options[1] = R.string.lock
                options[2] = R.drawable.ic_lock_swipe_24
                options[3] = R.id.unlock_swipe
                options[4] = R.string.unlock
                options[5] = R.drawable.ic_unlock_swipe_24
                dialog.selectedId = if (AppViewModel.swipeLocked) R.id.lock_swipe else R.id.unlock_swipe
                dialog.onOptionSelected = LockSwipeToggleTask(this)
                dialog.show(mainActivity().supportFragmentManager, "SwipeDialog")
            }
            else -> handleNavFilterItem(id)
        }
        val drawerLayout = mainActivity().findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.closeDrawers()
        return true
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Request codes match the permission requests made in this fragment
        when (requestCode) {
            1 -> navigateTo(R.id.destination_my_audios)
            2 -> navigateTo(R.id.destination_creating_audio)
            3 -> navigateTo(R.id.destination_choose_video)
            14 -> requestSaveAudio()
        }
    }

    /**
     * Opening an intent over an open track needs confirmation; without a track it runs at once.
     * The intent is stored as pendingIntent before processIntent runs.
     */
    override fun handleIntent(intent: Intent) {
        val openIntent = {
            mainActivity().pendingIntent = intent
            mainActivity().processIntent()
        }
        if (mainActivity().currentTrack != null) {
            mainActivity().showConfirmationDialogRes(R.string.discard_current_audio_quest) { openIntent() }
        } else openIntent()
    }

    /**
     * Drops every filter on the layout's track. With redraw the waveform is cleared and rebuilt;
     * without it only the filter lists are emptied. The trim and filter arrays are then sent again
     * empty, the duration returns to the full length, and both history stacks are cleared.
     */
    fun resetTrack(layout: SoundTrackLayout, redraw: Boolean) {
        if (layout.soundTrack!!.isEditing) handleActionMenuItem(R.id.action_cancel)
        if (redraw) {
            layout.track!!.filters.clear()
            layout.track!!.sortedFilters.clear()
            layout.waveform.clearFilters()
            layout.track!!.lengthInPixels = layout.waveform.lengthInPixels
            layout.resetWaveform()
            layout.refreshFilters()
            layout.refreshPlaybackState()
        } else {
            val trk = layout.soundTrack!!
            trk.filters.clear()
            trk.sortedFilters.clear()
        }
        updateTrimsAndDuration(layout.soundTrack!!)
        mainActivity().clearTasks(mainActivity().redoTasks)
        mainActivity().clearTasks(mainActivity().undoTasks)
        updateUndoRedo()
    }

    /**
     * Both channels get the same factor from MainActivity.volumeFactor, and the waveform is
     * redrawn afterwards.
     */
    fun applyGlobalVolume() {
        mainActivity()
        val left = MainActivity.volumeFactor()
        val right = MainActivity.volumeFactor()
        JNI.updateGlobalVolume(left, right)
        binding!!.voiceTrackLayout.waveform.invalidate()
    }

    /**
     * A new edit drops the redo stack, and the menu items are refreshed to match.
     */
    fun clearRedoTasks() {
        mainActivity().clearTasks(mainActivity().redoTasks)
        updateUndoRedo()
    }

    /**
     * Tears down a track. If reel 0 is still processing, audio is only stopped. Otherwise, with
     * the player paused, history is cleared and any edit is closed; for the voice layout the
     * track, listeners and waveform buffers are also dropped. The first source's path is captured
     * before the list is cleared, so that source can be released last.
     */
    fun discardTrack(layout: SoundTrackLayout, updateUi: Boolean) {
        if (layout.soundTrack == null) return
        if (layout.nReel == 0 && mainActivity().isProcessing) {
            stopAudio()
            return
        }
        audioPlayer.runPaused {
            mainActivity().clearTasks(mainActivity().undoTasks)
            mainActivity().clearTasks(mainActivity().redoTasks)
            val trk = layout.soundTrack
            // An open edit is closed, with the panels restored, before the track is dropped.
            if (trk!!.isEditing) resetLayout(layout, true)
            var audioToRemove: String? = null
            if (layout === binding!!.voiceTrackLayout) {
                audioToRemove =
                    if (mainActivity().audioSources.size > 0) mainActivity().audioSources[0].path else null
                mainActivity().audioSources.clear()
                resetTrack(binding!!.voiceTrackLayout, false)
                binding!!.voiceTrackLayout.apply {
                    // The listeners are cleared before soundTrack is set to null and the track is
                    // released.
                    filterListener = null
                    markerListener = null
                    scrollListener = null
                    zoomListener = null
                    envolvente.setOnFingerTouchListener(null)
                    waveform.setListener(null)
                }
                binding!!.voiceTrackLayout.soundTrack = null
                mainActivity().currentTrack!!.release()
                mainActivity().currentTrack = null
                binding!!.voiceTrackLayout.apply {
                    hideView(envolvente)
                    hideView(waveform)
                }
                binding!!.voiceTrackLayout.waveform.let {
                    if (it.cachedBitmap != null) it.cachedBitmap = null
                    it.samplesBuffer = null
                    it.peaksBuffer = null
                    it.minBuffer = null
                    it.maxBuffer = null
                }
                binding!!.voiceTrackLayout.isLoaded = false
                showView(binding!!.voiceBgImage)
                mainActivity().setDrawerEnabled(true)
            }
            mainActivity().saveSession()
            if (updateUi) {
                updateControls()
                updatePanels()
            }
            if (audioToRemove != null) JNI.releaseAudioSource(audioToRemove)
        }
    }

    /**
     * Leaves edit mode and redraws. With mustRestoreState, the panels and menu are switched back
     * as well, followed by a second refresh.
     */
    fun resetLayout(layout: SoundTrackLayout, mustRestoreState: Boolean) {
        layout.exitEditMode()
        layout.refresh()
        if (mustRestoreState) {
            updatePanels()
            layout.refresh()
        }
    }

    /**
     * Marks the layout dirty only when a track is open.
     */
    fun saveEditState() {
        if (mainActivity().currentTrack != null) binding!!.voiceTrackLayout.isDirty = true
    }

    /**
     * Once the menu exists, the panels and menu items are synced to the current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.action_bar_main, menu)
        optionsMenu = menu
        updatePanels()
    }

    /**
     * binding is cleared after the base call; later callbacks guard with isAdded.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The home button opens the drawer. Every other item goes to handleActionMenuItem and is
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            mainActivity().openDrawer()
            return true
        }
        handleActionMenuItem(item.itemId)
        return true
    }

    /**
     * True only while a track exists, nothing is processing and that track is in edit mode.
     */
    val isFilterMode: Boolean
        get() = if (mainActivity().currentTrack != null && !mainActivity().isProcessing) mainActivity().currentTrack!!.isEditing else false

    override fun onPause() {
        super.onPause()
        // Playback never continues while the fragment is paused.
        mainActivity().pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // mustLoadSession is cleared before loading, so a second resume does not start another
        // load. The session is read on the IO dispatcher, and the UI is then rebuilt on the main
        // thread inside lifecycleScope. A pending intent is replayed last, so it sees the restored
        // track.
        if (mainActivity().mustLoadSession) {
            mainActivity().mustLoadSession = false
            mainActivity().showWaitDialog()
            lifecycleScope.launch {
                val activity = mainActivity()
                withContext(Dispatchers.IO) {
                    activity.restoreSession()
                }
                restoreTrackState()
                updateControls()
                updatePanels()
                updateVolumeText()
                mainActivity().showProgress(false)
                val i = mainActivity().pendingIntent
                if (i != null) {
                    mainActivity().pendingIntent = null
                    handleIntent(i)
                }
            }
        }
    }

    /**
     * Undo and redo are each enabled only when their stack has entries and nothing is processing.
     */
    fun updateUndoRedo() {
        val notProcessing = !mainActivity().isProcessing
        findMenuItem(R.id.action_undo)?.setMenuItemEnabled(mainActivity().undoTasks.isNotEmpty() && notProcessing)
        findMenuItem(R.id.action_redo)?.setMenuItemEnabled(mainActivity().redoTasks.isNotEmpty() && notProcessing)
    }

    /**
     * Packs the sorted filters into one float array for JNI, five values each: type code, padded
     * start, padded end and two levels. The type codes are FadeOut 0, FadeIn 1, Fade 2 and
     * VolumeRamp 3. Filters with zero length are skipped.
     */
    fun updateFilters(track: SoundTrack?) {
        // Five values per filter: type, start, end and two levels
        val params = ArrayList<Float>()
        for (filter in track!!.sortedFilters) {
            if (filter.length() != 0) {
                if (filter is FadeIn) {
                    params.add(1.0f)
                    // Padding narrows the range: start 1000 and end 5000 with paddings 10 and 20
                    // give 1010 and 4980. FadeIn repeats its single level in both level slots.
                    params.add((filter.start + filter.startPadding).toFloat())
                    params.add((filter.end - filter.endPadding).toFloat())
                    params.add(filter.level)
                    params.add(filter.level)
                }
                if (filter is VolumeRamp) {
                    params.add(3.0f)
                    params.add((filter.start + filter.startPadding).toFloat())
                    params.add((filter.end - filter.endPadding).toFloat())
                    params.add(filter.startLevel)
                    params.add(filter.endLevel)
                    continue
                }
                if (filter is FadeOut) {
                    params.add(0.0f)
                    params.add((filter.start + filter.startPadding).toFloat())
                    params.add((filter.end - filter.endPadding).toFloat())
                    params.add(filter.startLevel)
                    params.add(filter.endLevel)
                    continue
                }
                if (filter is Fade) {
                    params.add(2.0f)
                    params.add((filter.start + filter.startPadding).toFloat())
                    params.add((filter.end - filter.endPadding).toFloat())
                    params.add(filter.startLevel)
                    params.add(filter.endLevel)
                }
            }
        }
        val fs = if (params.size > 0) FloatArray(params.size) { i -> params[i] } else FloatArray(0)
        // The filter count passed is size / 5.
        JNI.updateFiltersArray(fs, fs.size / 5, 0)
    }

    /**
     * Hides every menu item and the options button; callers then show the items they need.
     */
    fun hideMenuItems() {
        optionsMenu?.children?.forEach { it.isVisible = false }
        hideView(binding!!.qmVoiceOptions)
    }

    fun handleNavFilterItem(itemId: Int) {
        // Only the clear-filters item is handled, and only when a track is open. After
        // confirmation, every filter is cleared and the waveform is redrawn.
        if (itemId == R.id.nav_clear_voice_filters && mainActivity().currentTrack != null) {
            mainActivity().showConfirmationDialog(getString(R.string.remove_filters_quest)) {
                resetTrack(binding!!.voiceTrackLayout, true)
            }
        }
    }

    /**
     * Confirms the current selection. A selection that is neither FadeOut nor Fade opens a quick
     * menu offering inside and outside trims. Otherwise the inserted filters are recorded as one
     * undo task, edit mode optionally ends, the filters are sent again, the session is saved and
     * playback resumes.
     */
    fun confirmSelection(layout: SoundTrackLayout, exitEdit: Boolean) {
        val track = layout.soundTrack!!
        val selected = track.selectedFilter
        if (selected !is FadeOut && selected !is Fade) {
            // Quick menu offering trim inside / trim outside
            val content = binding!!.content
            content.getLocationOnScreen(IntArray(2))
            // The menu sits 130 dp from the right edge. For example, a 1080 px screen at density
            // 2.75 gives 1080 - 357 = 723 px.
            val menuLeft = mainActivity().screenSize().x -
                    (130 * mainActivity().resources.displayMetrics.density).toInt()
            val margin = resources.getDimensionPixelSize(R.dimen.ten_dps)
            val insideButton = ImageButton(ContextThemeWrapper(mainActivity(), R.style.QuickMenu), null, R.style.QuickMenu)
            insideButton.setImageResource(R.drawable.ic_trim_inside_24dp)
            insideButton.id = R.id.fil_trim_inside
            val buttonSize = resources.getDimensionPixelSize(R.dimen.qm_button_size)
            val insideParams = FrameLayout.LayoutParams(buttonSize, buttonSize)
            insideParams.leftMargin = 0
            insideParams.topMargin = 0
            val outsideButton = ImageButton(ContextThemeWrapper(mainActivity(), R.style.QuickMenu), null, R.style.QuickMenu)
            outsideButton.setImageResource(R.drawable.ic_trim_outside_24dp)
            outsideButton.id = R.id.fil_trim_outside
            val outsideParams = FrameLayout.LayoutParams(buttonSize, buttonSize)
            outsideParams.leftMargin = 0
            outsideParams.topMargin = 0
            val menuFrame = FrameLayout(mainActivity())
            menuFrame.setBackgroundResource(R.drawable.selector_rounded_square)
            val menuParams = FrameLayout.LayoutParams(buttonSize, buttonSize)
            menuParams.leftMargin = menuLeft
            menuParams.topMargin = 0
            menuFrame.addView(insideButton, insideParams)
            menuFrame.addView(outsideButton, outsideParams)
            val overlay = FrameLayout(mainActivity())
            // The overlay uses the global_slider id, so back handling and removeVolumeSliders
            // close it like the other overlays.
            overlay.id = R.id.global_slider
            overlay.setBackgroundColor(1140850688)
            val overlayParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            // Left-to-right is forced so that the left margins place the menu the same way in
            // right-to-left locales.
            ViewCompat.setLayoutDirection(overlay, ViewCompat.LAYOUT_DIRECTION_LTR)
            val buttonClick = QuickActionListener(this, 5)
            insideButton.setOnClickListener(buttonClick)
            outsideButton.setOnClickListener(buttonClick)
            overlay.setOnClickListener(OverlayClickListener(this, 3))
            overlay.addView(menuFrame, menuParams)
            content.addView(overlay, overlayParams)
            // Both buttons start at the same spot. The animator runs from 0 to buttonSize plus
            // margin over 200 ms and passes each value to TrimAnimatorUpdateListener together with
            // the params of the outside button and the menu frame.
            val distance = buttonSize + margin
            val animator = ValueAnimator.ofInt(0, distance)
            animator.duration = 200L
            animator.addUpdateListener(
                TrimAnimatorUpdateListener(outsideParams, outsideButton, distance, menuParams, buttonSize, margin, menuFrame)
            )
            animator.start()
            val animation = AlphaAnimation(0.0f, 1.0f)
            animation.interpolator = DecelerateInterpolator()
            animation.duration = 200L
            overlay.animation = animation
        } else {
            pausePlaybackForEdit()
            if (layout.soundTrack != null && layout.soundTrack!!.selectedFilter != null) {
                val inserted = layout.insertedFilters()
                // A single inserted filter becomes a FilterAdd. Several are grouped into one
                // FilterRemover, so one undo reverts them all.
                if (inserted.size > 0) {
                    val task: EditTask = if (inserted.size == 1) {
                        FilterAdd(mainActivity(), inserted[0], layout.nReel)
                    } else {
                        FilterRemover(mainActivity(), layout.nReel, inserted)
                    }
                    mainActivity().addUndoTask(task)
                }
                if (exitEdit) {
                    layout.soundTrack!!.isEditing = false
                    updatePanels()
                    clearRedoTasks()
                    updateFilters(layout.soundTrack!!)
                    layout.refresh()
                }
            }
            // Filters are sent again even without a selection, before the layout is marked dirty
            // and playback resumes.
            updateFilters(track)
            saveEditState()
            resumePlayback()
            mainActivity().saveSession()
        }
    }

    /**
     * Restores full opacity on the six action icons, but only when the zoom item exists and has an
     * icon.
     */
    fun resetMenuIconsAlpha() {
        val item = findMenuItem(R.id.action_zoom)
        if (item != null && item.icon != null) {
            findMenuItem(R.id.action_zoom)!!.icon!!.alpha = 255
            findMenuItem(R.id.action_cancel)!!.icon!!.alpha = 255
            findMenuItem(R.id.action_ok)!!.icon!!.alpha = 255
            findMenuItem(R.id.action_show_voice_markers)!!.icon!!.alpha = 255
            findMenuItem(R.id.action_undo)!!.icon!!.alpha = 255
            findMenuItem(R.id.action_redo)!!.icon!!.alpha = 255
        }
    }

    /**
     * Every action first removes any open overlay and then works on the voice layout.
     */
    fun handleActionMenuItem(itemId: Int) {
        removeVolumeSliders()
        val layout = binding!!.voiceTrackLayout
        when (itemId) {
            // Cancel pauses playback, leaves edit mode with the panels restored, sends the filters
            // again and resumes only if it had paused.
            R.id.action_cancel -> {
                pausePlaybackForEdit()
                resetLayout(layout, true)
                updateFilters(layout.soundTrack)
                saveEditState()
                resumePlayback()
            }
            R.id.action_help -> navigateTo(R.id.destination_help, null)
            R.id.action_ok -> confirmSelection(layout, true)
            // Redo pops the newest redo task, applies it and pushes it onto the undo stack. Trims
            // and duration are recomputed even when the stack was empty.
            R.id.action_redo -> audioPlayer.runPaused {
                val activity = mainActivity()
                if (activity.redoTasks.isNotEmpty()) {
                    val task = activity.redoTasks.removeAt(activity.redoTasks.size - 1)
                    task.redo()
                    activity.undoTasks.add(task)
                }
                updateTrimsAndDuration(layout.soundTrack!!)
                updateUndoRedo()
            }
            // Opens the volume envelope editor on the marker range. Editing is allowed only with a
            // ready waveform and the cursor within 0..lengthInPixels + 4, so a track 800 px long
            // accepts a cursor up to 804.
            R.id.action_show_voice_markers -> {
                var editable = false
                if (binding!!.voiceTrackLayout.waveformReady) {
                    val cursor = layout.track!!.cursorPosition
                    editable = cursor >= 0 && cursor <= layout.track!!.lengthInPixels + 4
                }
                if (editable) {
                    mainActivity().currentTrack!!.isEditing = true
                    if (binding!!.voiceTrackLayout.canEdit()) {
                        val track = layout.track
                        if (track != null) run addVolume@{
                            var level = 1f
                            var previousNext: Filter? = null
                            val replaced: Boolean
                            if (track.selectedFilter != null) {
                                // A selected filter of kind 1 is not replaced. Its control points
                                // are refreshed if they are visible; otherwise the envelope
                                // animation restarts.
                                if (1 == layout.track!!.selectedFilter!!.kind()) {
                                    if (layout.envolvente.controlPointsVisible) {
                                        layout.updateControlPoints(true)
                                        return@addVolume
                                    }
                                    val envolvente = layout.envolvente
                                    envolvente.isActive = true
                                    envolvente.animationStep = 0
                                    envolvente.isAnimating = true
                                    envolvente.animationStartTime = System.currentTimeMillis()
                                    envolvente.invalidate()
                                    return@addVolume
                                }
                                // The new FadeIn takes over the old filter's level: the FadeIn
                                // level, the VolumeRamp start level, or 1 for fades.
                                when (val current = layout.track!!.selectedFilter) {
                                    is FadeOut, is Fade -> {
                                        // fades keep the default level
                                    }
                                    is FadeIn -> level = current.level
                                    is VolumeRamp -> level = current.startLevel
                                }
                                // The old filter's successor is kept, so the new filter can take
                                // its place in the link chain.
                                previousNext = layout.track!!.selectedFilter!!.linkedNext
                                layout.removeFilter(layout.track!!.selectedFilter)
                                layout.track!!.update()
                                layout.track!!.selectedFilter = null
                                replaced = true
                            } else {
                                replaced = false
                            }
                            val start = layout.waveform.pixelsToSamples(layout.track!!.startMarker)
                            val end = layout.waveform.pixelsToSamples(layout.track!!.endMarker)
                            val volume = FadeIn(start, end, level)
                            layout.track!!.filters.add(volume)
                            layout.waveform.addFilter(volume)
                            layout.waveform.invalidate()
                            layout.track!!.selectedFilter = layout.track!!.filters[layout.track!!.filters.size - 1]
                            layout.track!!.select(layout.track!!.selectedFilter!!)
                            layout.envolvente.setSelected(true)
                            // Sort the new filter at the insert position, then restore its start
                            var savedStart = 0
                            if (replaced) {
                                savedStart = layout.track!!.selectedFilter!!.start
                                layout.track!!.selectedFilter!!.start = layout.track!!.insertPosition
                            }
                            if (previousNext != null) {
                                previousNext.linkedPrev = layout.track!!.selectedFilter
                                layout.track!!.selectedFilter!!.linkedNext = previousNext
                            }
                            layout.track!!.update()
                            if (replaced) {
                                layout.track!!.selectedFilter!!.start = savedStart
                            }
                            // The envelope animation fields are reset the same way as in the kind
                            // 1 case above.
                            val envolvente = layout.envolvente
                            envolvente.isActive = true
                            envolvente.animationStep = 0
                            envolvente.isAnimating = true
                            envolvente.animationStartTime = System.currentTimeMillis()
                            envolvente.invalidate()
                            layout.refreshFilters()
                            layout.refreshPlaybackState()
                        }
                        binding!!.voiceTrackLayout.updateControlPoints(false)
                    }
                    updatePanels()
                } else {
                    // Outside the editable range, a short toast appears near the top and nothing
                    // opens.
                    val activity = mainActivity()
                    val toast = Toast.makeText(
                        activity,
                        activity.getString(R.string.no_signal_to_edit),
                        Toast.LENGTH_SHORT
                    )
                    toast.setGravity(
                        Gravity.TOP, 0,
                        activity.resources.getDimensionPixelOffset(R.dimen.dp64)
                    )
                    toast.show()
                }
            }
            // Undo pops the newest undo task, reverts it and pushes it onto the redo stack. Trims
            // and duration are recomputed even when the stack was empty.
            R.id.action_undo -> audioPlayer.runPaused {
                val activity = mainActivity()
                if (activity.undoTasks.isNotEmpty()) {
                    val task = activity.undoTasks.removeAt(activity.undoTasks.size - 1)
                    task.undo()
                    activity.redoTasks.add(task)
                }
                updateTrimsAndDuration(layout.soundTrack!!)
                updateUndoRedo()
            }
            // Zoom picks a centre before showing the bar. A cursor on screen becomes the centre,
            // except that x below a quarter or above three quarters of the width snaps to the
            // middle: with width 1000, x 100 gives 500 and x 600 stays. Otherwise the screen
            // middle is used, or half the track length when that middle lies past the end.
            R.id.action_zoom -> {
                mainActivity().pausePlayback()
                if (binding!!.voiceTrackLayout.waveformReady) {
                    val cursor = layout.track!!.cursorPosition
                    val track = layout.track!!
                    val x = cursor - (track.offset + track.extraOffset)
                    val width = layout.waveform.width
                    if (x in 0..width) {
                        layout.zoomCenterSample = layout.waveform.pixelsToSamples(layout.track!!.cursorPosition)
                        layout.zoomCenterX = if (x < width / 4.0f || x > width * 0.75f) width / 2 else x
                    } else {
                        val scrolled = track.offset + track.extraOffset
                        val half = width / 2
                        var center = scrolled + half
                        if (center > layout.track!!.lengthInPixels) {
                            center = layout.track!!.lengthInPixels / 2
                        }
                        layout.zoomCenterSample = layout.waveform.pixelsToSamples(center)
                        layout.zoomCenterX = half
                    }
                    // When a filter is selected, the zoom also records the marker range in
                    // samples.
                    if (layout.track!!.selectedFilter != null) {
                        layout.zoomStartSample = layout.waveform.pixelsToSamples(layout.track!!.startMarker)
                        layout.zoomEndSample = layout.waveform.pixelsToSamples(layout.track!!.endMarker)
                    }
                }
                removeVolumeSliders()
                val content: ViewGroup = binding!!.content
                // The bar runs from 0 to 4, inverted from zoomLevel, so level 1 shows 3. Without a
                // waveform the bar starts at 2.
                val zoomProgress = if (binding!!.voiceTrackLayout.waveformReady) {
                    4 - binding!!.voiceTrackLayout.zoomLevel
                } else {
                    2
                }
                val zoomOverlay = ConstraintLayout(mainActivity())
                zoomOverlay.id = R.id.global_slider
                zoomOverlay.setBackgroundColor(1711276032)
                hideView(zoomOverlay)
                val bar = SeekBar(mainActivity())
                bar.max = 4
                bar.progress = zoomProgress
                bar.setBackgroundResource(R.drawable.selector_slider_bg)
                val sliderHeight = resources.getDimensionPixelSize(R.dimen.volume_slider_height)
                val barParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, sliderHeight).apply {
                    startToStart = R.id.global_slider
                    topToTop = R.id.global_slider
                    endToEnd = R.id.global_slider
                    bottomToBottom = R.id.global_slider
                    leftMargin = sliderHeight / 2
                    rightMargin = leftMargin
                }
                val overlayParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = R.id.content
                    topToTop = R.id.content
                    endToEnd = R.id.content
                    bottomToBottom = R.id.content
                }
                bar.setOnSeekBarChangeListener(ZoomSeekBarListener(this))
                zoomOverlay.setOnClickListener(ZoomOverlayClickListener(this, 3))
                zoomOverlay.addView(bar, barParams)
                content.addView(zoomOverlay, overlayParams)
                zoomOverlay.bringToFront()
                showView(zoomOverlay)
            }
        }
    }

    /**
     * Fades the view out, then detaches it from whichever parent holds it.
     */
    fun dismissSliderView(view: View) {
        fadeOut(view) { (view.parent as? ViewGroup)?.removeView(view) }
    }

    fun resumePlayback() {
        if (wasPlayingBeforeEdit) audioPlayer.togglePlayback()
    }

    /**
     * Passes true to JNI.stopItJni. navigateTo, onRefresh and discardTrack call this while audio
     * is processing.
     */
    fun stopAudio() {
        JNI.stopItJni(true)
    }

    /**
     * Returns null while optionsMenu is null.
     */
    fun findMenuItem(id: Int) = optionsMenu?.findItem(id)

    /** Marks the quick menu whose option was tapped. */
    fun highlightOption(view: View) {
        view.isPressed = true
    }

    /** A trim option of the quick menu: the menu closes and the trim runs. */
    fun onOptionSelected(id: Int) {
        removeVolumeSliders()
        handleQuickButton(id)
    }
}
