/*
 * Shows the selected video, as its name plus file extension and a Glide thumbnail, and starts
 * audio extraction from it. onViewCreated restores the video from saved state, returns to the main
 * screen when none is set, and attaches click listeners. Extraction flows from showNameDialog to
 * the ExportDialog callback to extractAudio. That method hands the media URI to the activity or,
 * without storage write permission, keeps title and subtitle until onPermissionGranted gets
 * request code 60 and retries. The binding exists only between onCreateView and onDestroyView.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pellania.audioextractor.JNI
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R

import app.media.AudioUtils
import app.media.FragmentClickListener
import app.media.VideoItem
import app.dialog.ExportDialog
import app.audioextractor.handlers.DrawerFragment
import app.audioextractor.handlers.VideoLongClickListener
import app.audioextractor.handlers.VideoPathSelectedHandler

import databinding.LoadedVideoBinding

import java.net.URLDecoder
import java.util.regex.Pattern

class VideoLoadedFragment : DrawerFragment() {

	companion object {
		const val DEFAULT_VALUE = 0
	}

	/**
	 * Set only while the permission request is pending; onPermissionGranted reads both with !!, so
	 * they must be filled before code 60 arrives.
	 */
	var pendingTitle: String? = null
	var pendingSubtitle: String? = null
	/**
	 * The !! uses in onViewCreated rely on this being set by onCreateView and not yet cleared by
	 * onDestroyView.
	 */
	var binding: LoadedVideoBinding? = null

	override fun updateContextualMenu(destinationId: Int, args: Bundle?) {
		super.updateContextualMenu(destinationId, args)
		// findNavController throws when the fragment is detached, so return early.
		if (!isAdded) return

		try {
			val navController = findNavController()

			when (destinationId) {
				R.id.destination_creating_audio -> navController.navigate(R.id.action_video_loaded_to_creating_audio, Bundle(), null)
				R.id.destination_main -> navController.navigate(R.id.action_video_loaded_to_main, Bundle(), null)
			}
		} catch (e: Exception) {
			// An action that is not valid from the current destination makes navigate throw; the
			// error is logged instead of crashing.
			e.printStackTrace()
		}
	}

	override fun onRefresh() {
		val cacheFile = AudioUtils.getTempVideoDir(mainActivity)
		// The temp video directory is deleted before leaving, so a refresh discards any cached
		// video copy.
		AudioUtils.deleteRecursively(cacheFile)
		mainActivity.returnToMain()
	}

	override fun handleIntent(intent: Intent) {
		// The intent is stored on the activity first; the refresh then clears the cache and
		// returns to main.
		mainActivity.pendingIntent = intent
		onRefresh()
	}

	fun extractAudio(title: String, subtitle: String) {
		var allowed = true
		val context = requireActivity()
		val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			// Request code 60 is the one onPermissionGranted matches to resume extraction.
			requestPermissions(arrayOf(permission), 60)
			allowed = false
		}
		if (allowed) {
			// currentVideo must be set here; onViewCreated returns to main when it is null.
			val uri = mainActivity.currentVideo!!.getMediaUri()
			mainActivity.processUri(uri, VideoPathSelectedHandler(this, title, subtitle))
		} else {
			pendingTitle = title
			pendingSubtitle = subtitle
		}
	}

	fun showNameDialog() {
		mainActivity.maybeLoadInterstitial()
		val video = mainActivity.currentVideo!!

		val name = video.name
		val exportDialog = ExportDialog()

		exportDialog.initialName = name
		exportDialog.onExport = { title, subtitle, bitrate ->
			if (isAdded) {
				if (mainActivity.isKeyboardOpen) {
					val inputMethodManager = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					// toggleSoftInput flips visibility, so it runs only when the keyboard is
					// reported open; DEFAULT_VALUE passes 0 as the hide flags.
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, DEFAULT_VALUE)
				}
				JNI.setBitrate(bitrate)
				extractAudio(title, subtitle)
			}
		}

		mainActivity.showDialog(exportDialog, "AudioName")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fr_video_loaded, container, false)
		// id always holds the last looked-up view, so the exception names the first required child
		// that was missing.
		var id = R.id.but_edit_audio
		val butEditAudio = ViewBindings.findChildViewById<ImageButton>(view, id)
		if (butEditAudio != null) {
			id = R.id.but_extract_audio
			val butExtractAudio = ViewBindings.findChildViewById<ImageButton>(view, id)
			if (butExtractAudio != null) {
				id = R.id.loaded_video_name
				val loadedVideoName = ViewBindings.findChildViewById<TextView>(view, id)
				if (loadedVideoName != null) {
					id = R.id.video_thumbnail
					val videoThumbnail = ViewBindings.findChildViewById<ImageView>(view, id)
					if (videoThumbnail != null) {
						id = R.id.video_thumbnail_fg
						val videoThumbnailFg = ViewBindings.findChildViewById<View>(view, id)
						if (videoThumbnailFg != null) {
							// Assumes the layout root is a LinearLayout; any other root fails this
							// cast.
							binding = LoadedVideoBinding(view as LinearLayout, butEditAudio, butExtractAudio, loadedVideoName, videoThumbnail, videoThumbnailFg)
							return view
						}
					}
				}
			}
		}
		val missingId = view.resources.getResourceName(id)
		throw NullPointerException("Missing required view with ID: $missingId")
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onResume() {
		super.onResume()
		if (mainActivity.showNameDialogOnResume) {
			// Cleared before showing, so one request opens the dialog once.
			mainActivity.showNameDialogOnResume = false
			showNameDialog()
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		(activity as MainActivity?)?.let {
			outState.putParcelable("selectedVideo", it.currentVideo)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		if (savedInstanceState != null) {
			val lifecycleActivity = activity as MainActivity?
			if (lifecycleActivity != null && savedInstanceState.containsKey("selectedVideo")) {
				val parcelable = savedInstanceState.getParcelable<Parcelable>("selectedVideo")
				// A saved value that is not a VideoItem becomes null, and the check below then
				// returns to main.
				lifecycleActivity.currentVideo = parcelable as? VideoItem
			}
		}

		if (mainActivity.currentVideo == null) {
			mainActivity.returnToMain()
			return
		}

		val listener = FragmentClickListener(this, 2)
		binding!!.butExtractAudio.setOnClickListener(listener)
		binding!!.butEditAudio.setOnClickListener(listener)
		binding!!.videoThumbnailFg.setOnClickListener(listener)
		binding!!.videoThumbnailFg.setOnLongClickListener(VideoLongClickListener(this))

		val video = mainActivity.currentVideo!!

		val path = video.path
		var decodedPath: String
		try {
			// URLDecoder also turns '+' into a space; "My%20Clip.mp4" becomes "My Clip.mp4".
			decodedPath = URLDecoder.decode(path, "UTF-8")
		} catch (e: Exception) {
			// Fall back to replacing the most common escapes by hand
			var p = Pattern.compile("%20")
			var m = p.matcher(path)
			val spaceFix = m.replaceAll(" ")
			p = Pattern.compile("%2B")
			m = p.matcher(spaceFix)
			val plusFix = m.replaceAll("+")
			p = Pattern.compile("%3D")
			m = p.matcher(plusFix)
			val equalsFix = m.replaceAll("=")
			p = Pattern.compile("%3F")
			m = p.matcher(equalsFix)
			decodedPath = m.replaceAll("?")
		}

		val stripName = video.name
		// "/x/My Clip.mp4" gives "mp4". With no dot, lastIndexOf returns -1 and the whole path
		// becomes the format.
		val format = decodedPath.substring(decodedPath.lastIndexOf(".") + 1)

		val displayName = String.format(AudioUtils.getLocale(mainActivity), "%s.%s", stripName, format)
		binding!!.loadedVideoName.text = displayName
		// Loads a center-cropped frame from the media URI with a 300 ms cross-fade.
		Glide.with(this)
			.load(video.getMediaUri())
			.centerCrop()
			.transition(DrawableTransitionOptions.withCrossFade(300))
			.into(binding!!.videoThumbnail)
	}

	override fun onPermissionGranted(requestCode: Int) {
		// Other request codes are ignored.
		if (requestCode == 60) {
			val title = pendingTitle!!
			val subtitle = pendingSubtitle!!
			extractAudio(title, subtitle)
		}
	}

}
