package com.pellania.audioextractor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ActionOptionsAdapter
import app.audioextractor.handlers.DrawerFragment
import app.dialog.CustomPlayerDialog
import app.dialog.VideoPlayerDialog
import app.functions.ItemCallback
import app.media.AdsInitListener
import app.media.AppViewModel
import app.media.AudioFileUri
import app.media.AudioUtils
import app.media.BannerAdListener
import app.media.ConstantLambda
import app.media.InterstitialAdListener
import app.media.KeyboardVisibilityListener
import app.media.NativeAdLoadListener
import app.media.RestoreSessionTask
import app.media.SoundPath
import app.media.ToolbarAction
import app.media.VideoItem
import app.media.VideoListViewModel
import app.media.VideoLoader
import app.media.ViewUtilsKt
import appbar.AppBar
import app.media.renameSongCoroutine
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.navigation.NavigationView
import com.pellania.audioextractor.fragments.MainFragment
import creation.CreationParams
import history.EditTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tracks.SoundTrack
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The app's only activity: the toolbar with its search, the drawer, the navigation host, the
 * contextual menu and the please-wait overlay, and the state the screens share (the loaded video,
 * the editor's sources, track and undo stacks, the ads).
 */
class MainActivity : AppCompatActivity() {
    lateinit var drawer: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var contextualMenuBg: View
    lateinit var screenSize: Point
    lateinit var viewModel: AppViewModel
    lateinit var videoListViewModel: VideoListViewModel
    @JvmField val tempRect = Rect()
    /** True while the soft keyboard covers the screen (set by KeyboardVisibilityListener). */
    @JvmField var isKeyboardOpen = false
    @JvmField var currentFragment: DrawerFragment? = null
    @JvmField var contextMenuListener: ((ToolbarAction) -> Any?)? = null
    @JvmField var ignoreQueryChange = false
    private var searchItem: MenuItem? = null
    private var drawerEnabled = true
    private lateinit var contextualMenu: View
    private lateinit var contextualAdapter: ActionOptionsAdapter
    private lateinit var pleaseWait: View

    // Videos and intents
    @JvmField var pendingIntent: Intent? = null
    @JvmField var currentVideo: VideoItem? = null
    @JvmField var lastUri: Uri? = null
    @JvmField var hasInitialUri = false
    @JvmField var hasSavedSession = false
    @JvmField var showNameDialogOnResume = false
    @JvmField var extractRequested = false
    @JvmField var extractionOption = 0
    @JvmField var isM4aAudio = false

    // The editor's state
    @JvmField var audioSources = ArrayList<SoundPath>()
    @JvmField var voiceTracks = ArrayList<SoundPath>()
    @JvmField var musicTracks = ArrayList<SoundPath>()
    @JvmField var currentTrack: SoundTrack? = null
    @JvmField var audioFormat = 0
    @JvmField var isProcessing = false
    @JvmField var trackIndexToUpdate = 0
    @JvmField var mustLoadSession = false
    @JvmField var restoreTrims = false
    @JvmField var resetPreview = false
    @JvmField var exportAborted = false
    @JvmField var layerType = -1
    val undoTasks = ArrayList<EditTask>()
    val redoTasks = ArrayList<EditTask>()

    // Ads
    @JvmField var nativeAd: NativeAd? = null
    @JvmField var nativeAdLoading = false
    @JvmField var adLoading = false
    @JvmField var adTimer = 0L
    @JvmField var lastAdShownTime = 0L
    @JvmField var maxInterstitialAd: MaxInterstitialAd? = null
    @JvmField var admobInterstitialAd: InterstitialAd? = null
    @JvmField var interstitialShowing = false
    /** Runs once the interstitial on screen is closed, when the activity resumes. */
    @JvmField var afterInterstitial: (() -> Any?)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen().setKeepOnScreenCondition(ConstantLambda())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_24dp)
        drawer = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        navView = findViewById<NavigationView>(R.id.nav_view)!!
        contextualMenuBg = findViewById<View>(R.id.contextual_menu_bg)!!
        contextualMenu = findViewById<View>(R.id.contextual_menu)!!
        pleaseWait = findViewById<View>(R.id.please_wait)!!
        screenSize = ViewUtilsKt.getScreenSize(this)
        markerSize = resources.getDimensionPixelSize(R.dimen.marker_size)
        drawer.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(this))
        viewModel = ViewModelProvider(this)[AppViewModel::class.java]
        videoListViewModel = ViewModelProvider(this)[VideoListViewModel::class.java]
        viewModel.counter.observe(this) { findViewById<TextView>(R.id.please_wait_progress)!!.text = "$it%" }
        navView.setNavigationItemSelectedListener { currentFragment?.handleMenuItem(it) ?: false }
        contextualMenuBg.setOnClickListener { hideContextualMenu() }
        findViewById<Button>(R.id.please_wait_cancel)!!.setOnClickListener { EnableFlagAction() }
        setSwipeLocked(ViewUtilsKt.getBooleanPref(this, "stk_lsw", false))
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.setGraph(R.xml.nav_graph)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // An open drawer or contextual menu closes first; otherwise the screen decides.
                when {
                    drawer.isDrawerOpen(GravityCompat.START) -> drawer.closeDrawers()
                    contextualMenuBg.visibility == View.VISIBLE -> hideContextualMenu()
                    currentFragment != null -> currentFragment!!.onRefresh()
                    else -> finish()
                }
            }
        })
        // A saved sound sends the list on to the editor until the editor opens it; a recreate
        // keeps where that stood. The editor's one-shot load brings the sound back, then handles
        // a held intent.
        mustLoadSession = true
        if (savedInstanceState == null) {
            hasSavedSession = readSessionBundle(File(filesDir, "session.txt"))?.getStringArrayList("src") != null
            takeIntent(intent)
        } else {
            currentVideo = savedInstanceState.getParcelable("currentVideo")
            hasSavedSession = savedInstanceState.getBoolean("hasSavedSession")
        }
        MobileAds.initialize(this, AdsInitListener(this))
        val banner = AdView(this)
        banner.adListener = BannerAdListener(this)
        findViewById<FrameLayout>(R.id.ad_container)!!.addView(banner)
        banner.loadAd(AdRequest.Builder().build())
    }

    /** Keeps a shared or viewed video, or the tap on a finished render's notification, for later. */
    private fun takeIntent(intent: Intent?) {
        if (intent == null) return
        if (intent.getIntExtra("ifn", 0) != 0) {
            val uri = ViewUtilsKt.getStringPref(this, "cau", null)
            if (uri != null) createdAudioUri = Uri.parse(uri)
            hasInitialUri = true
            pendingIntent = intent
        } else if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_VIEW) {
            pendingIntent = intent
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeIntent(intent)
        val i = pendingIntent ?: return
        pendingIntent = null
        currentFragment?.handleIntent(i)
    }

    override fun onResume() {
        super.onResume()
        // Back from an interstitial: what waited for it goes on.
        if (interstitialShowing) {
            interstitialShowing = false
            val next = afterInterstitial
            afterInterstitial = null
            next?.invoke()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("currentVideo", currentVideo)
        outState.putBoolean("hasSavedSession", hasSavedSession)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            currentFragment?.onPermissionGranted(requestCode)
    }

    // Navigation

    private val navController get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Back to the editor when it is open below, else to the list. */
    fun navigateToMain() {
        if (!navController.popBackStack(R.id.destination_main, false)) navigateToChooseVideo()
    }

    /** Back to the list, whose resume handles a held intent. */
    fun returnToMain() = navigateToChooseVideo()

    /** The list is the root of every back stack. */
    fun navigateToChooseVideo() {
        navController.popBackStack(R.id.destination_choose_video, false)
    }

    fun navigateBack() {
        navController.popBackStack()
    }

    fun exitApp() = finish()

    fun openDrawer() = drawer.openDrawer(GravityCompat.START)

    fun toggleDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawers() else openDrawer()
    }

    fun setDrawerEnabled(enabled: Boolean) {
        drawerEnabled = enabled
        updateDrawerLock()
    }

    fun setSwipeLocked(locked: Boolean) {
        AppViewModel.swipeLocked = locked
        updateDrawerLock()
    }

    /** The drawer opens by swipe only on the main screen, while enabled and not locked. */
    private fun updateDrawerLock() {
        AppViewModel.initialized = AppViewModel.swipeLocked || !drawerEnabled
        if (currentFragment is MainFragment)
            drawer.setDrawerLockMode(if (AppViewModel.initialized) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun getAppBar(): AppBar? = supportActionBar?.let { AppBar(it) }

    // Search

    fun setupSearchView(item: MenuItem) {
        searchItem = item
        val searchView = item.actionView as SearchView
        item.setOnMenuItemClickListener(app.media.SearchMenuListener(searchView))
        item.setOnActionExpandListener(SearchCollapseListener(searchView))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                // A query cleared by collapsing the search on purpose is not a new filter.
                if (!ignoreQueryChange) currentFragment?.onQueryChanged(newText)
                return true
            }
        })
    }

    fun collapseSearch(menu: Menu?) {
        menu?.findItem(R.id.action_search)?.collapseActionView()
    }

    fun closeSearchIfOpen() {
        val item = searchItem ?: return
        if (item.isActionViewExpanded) item.collapseActionView()
    }

    // Contextual menu

    fun setupContextualMenu() {
        if (::contextualAdapter.isInitialized) return
        contextualAdapter = ActionOptionsAdapter()
        contextualAdapter.listener = object : ItemCallback<ToolbarAction, Unit> {
            override fun invoke(action: ToolbarAction) {
                contextMenuListener?.invoke(action)
            }
        }
        val list = findViewById<RecyclerView>(R.id.contextual_menu_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = contextualAdapter
    }

    fun setContextualMenuItems(items: List<ToolbarAction>) = contextualAdapter.differ.submitList(items)

    /** Shows the menu with its top left corner at (x, y) on screen, height pixels high. */
    fun showContextualMenu(x: Int, y: Int, height: Int) {
        val origin = IntArray(2)
        drawer.getLocationOnScreen(origin)
        val lp = contextualMenu.layoutParams as FrameLayout.LayoutParams
        lp.leftMargin = x - origin[0]
        lp.topMargin = y - origin[1]
        lp.height = height
        contextualMenu.layoutParams = lp
        contextualMenuBg.visibility = View.VISIBLE
        contextualMenu.visibility = View.VISIBLE
    }

    fun hideContextualMenu() {
        contextualMenuBg.visibility = View.GONE
        contextualMenu.visibility = View.GONE
    }

    /**
     * Where a menu of count rows goes for the anchor: below it, or above it when it would pass
     * the bottom of the scroll view; kept inside the screen's width. Gives (x, y, height).
     */
    fun computeMenuPosition(scrollView: View, anchor: View, count: Int): Triple<Int, Int, Int> {
        val rowHeight = resources.getDimensionPixelSize(R.dimen.contextual_row_height)
        val height = rowHeight * count
        val width = resources.getDimensionPixelSize(R.dimen.contextual_menu_width)
        val anchorPos = IntArray(2)
        anchor.getLocationOnScreen(anchorPos)
        val scrollPos = IntArray(2)
        scrollView.getLocationOnScreen(scrollPos)
        var y = anchorPos[1] + anchor.height
        if (y + height > scrollPos[1] + scrollView.height) y = maxOf(scrollPos[1], anchorPos[1] - height)
        val x = minOf(anchorPos[0], screenSize.x - width).coerceAtLeast(0)
        return Triple(x, y, height)
    }

    /** Where the volume slider goes inside content: under the anchor, as (left, top). */
    fun sliderPosition(content: View, anchor: View): Pair<Int, Int> {
        val contentPos = IntArray(2)
        content.getLocationOnScreen(contentPos)
        val anchorPos = IntArray(2)
        anchor.getLocationOnScreen(anchorPos)
        return Pair(anchorPos[0] - contentPos[0], anchorPos[1] - contentPos[1] + anchor.height)
    }

    // Please wait

    fun showPleaseWait(message: String? = null, cancelable: Boolean = false) {
        findViewById<TextView>(R.id.please_wait_text)!!.text = message ?: getString(R.string.please_wait)
        findViewById<TextView>(R.id.please_wait_progress)!!.text = ""
        findViewById<View>(R.id.please_wait_cancel)!!.visibility = if (cancelable) View.VISIBLE else View.GONE
        pleaseWait.clearAnimation()
        pleaseWait.alpha = 1f
        pleaseWait.visibility = View.VISIBLE
    }

    fun hidePleaseWait(animate: Boolean) {
        if (animate) ViewUtilsKt.fadeOut(pleaseWait, null) else pleaseWait.visibility = View.GONE
    }

    fun isPleaseWaitVisible() = pleaseWait.visibility == View.VISIBLE

    fun showWaitDialog() = showPleaseWait()

    fun showProgress(show: Boolean) = if (show) showPleaseWait() else hidePleaseWait(false)

    // Videos

    /** A held intent with a video, or a finished render, is taken over by the choose-video screen. */
    fun processIntent() {
        val intent = pendingIntent ?: return
        if (hasInitialUri || AudioUtils.getUrisFromIntent(intent) != null) {
            currentFragment?.navigateTo(R.id.destination_choose_video)
        } else {
            pendingIntent = null
        }
    }

    /**
     * Resolves a content or file uri to a path the app can read, copying the content when it must,
     * under the please-wait overlay (with its progress and cancel); the callback gets the path, or
     * null when it could not be read or was cancelled.
     */
    fun processUri(uri: Uri, callback: (String?) -> Any?) {
        showPleaseWait(null, true)
        lifecycleScope.launch {
            val path = try {
                VideoLoader(this@MainActivity).getVideoPath(uri, AudioUtils.getTempVideoDir(this@MainActivity), ProgressUpdateAction(this@MainActivity))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            hidePleaseWait(false)
            callback(path)
        }
    }

    fun onProcessUriFailed() = showCouldntOpenToast()

    fun showVideoPlayer(video: VideoItem) {
        val dialog = VideoPlayerDialog()
        dialog.mediaItem = video
        dialog.onFailed = { showCouldntOpenToast() }
        showDialog(dialog, "VideoPlayer")
    }

    fun openVideoExternally(video: VideoItem) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(video.resolveUri(this), "video/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            showCouldntOpenToast()
        }
    }

    /** The photos app's icon at width x height, or null when it is not installed. */
    fun getPhotosIcon(width: Int, height: Int): Drawable? = try {
        BitmapDrawable(resources, packageManager.getApplicationIcon("com.google.android.apps.photos").toBitmap(width, height))
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    // The editor

    fun pausePlayback() {
        currentTrack?.pause(null)
    }

    fun onVoiceTrackRemoved() {
        voiceTracks.clear()
        saveSession()
    }

    /** A new source starts from full volume, the start of its reels and no history. */
    fun resetTrackState() {
        voiceVolume = 100
        reelOffsets.fill(0)
        clearTasks(undoTasks)
        clearTasks(redoTasks)
    }

    /** A new edit: it can be undone, and what was undone can no longer be redone. */
    fun addUndoTask(task: EditTask) {
        undoTasks.add(task)
        redoTasks.clear()
    }

    fun pushUndoTask(task: EditTask) = addUndoTask(task)

    fun clearTasks(tasks: ArrayList<EditTask>) = tasks.clear()

    fun cancelTasks(tasks: ArrayList<EditTask>) = clearTasks(tasks)

    /** Sets what AudioCreatorService renders: the output file for title with extension ext. */
    fun saveAudio(title: String, ext: String) {
        CreationParams.audioTitle = title
        CreationParams.outputFormat = if (ext.contains("m4a")) "audio/m4a" else "audio/mpeg"
        val dir = AudioUtils.getMusicDir(this)
        CreationParams.sourcePath = File(dir, AudioUtils.buildUniqueFilePath(dir.absolutePath, title, ext)).path
    }

    fun prepareOutputFile(title: String, mimeType: String) = saveAudio(title, if (mimeType.contains("m4a")) "m4a" else "mp3")

    /** Writes the editor's sources and volume to files/session.txt, one "key=value" a line. */
    fun saveSession() {
        val text = StringBuilder()
        text.append("fmt=").append(audioFormat).append('\n').append("vol=").append(voiceVolume).append('\n')
        for ((key, list) in listOf("src" to audioSources, "voice" to voiceTracks, "music" to musicTracks))
            for (p in list) text.append(key).append('=').append(p.path).append('\n')
        try {
            File(filesDir, "session.txt").writeText(text.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveSessionInBg() {
        lifecycleScope.launch(Dispatchers.IO) { saveSession() }
    }

    /**
     * The editor opens the saved session: files/session.txt is read and applied on the calling
     * thread (the editor calls it on the IO dispatcher), unless a sound was chosen for it since.
     */
    fun restoreSession() {
        if (audioSources.isEmpty()) RestoreSessionTask(this, null).invoke(this, null)
        hasSavedSession = false
    }

    // Audios

    fun showDialog(dialog: DialogFragment, tag: String) {
        if (!supportFragmentManager.isStateSaved) dialog.show(supportFragmentManager, tag)
    }

    /** The audio behind a media store or file uri, or null when it cannot be found. */
    fun audioFromUri(uri: Uri?): AudioFileUri? {
        if (uri == null) return null
        if (uri.scheme == "file") return uri.path?.let { if (File(it).exists()) AudioFileUri(File(it).nameWithoutExtension, null, it, -1L) else null }
        return try {
            contentResolver.query(uri, arrayOf("_id", "title", "artist", "_data"), null, null, null)?.use {
                if (it.moveToFirst()) AudioFileUri(it.getString(1), it.getString(2), it.getString(3), it.getLong(0)) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun songFromUri(uri: Uri?) = audioFromUri(uri)

    /** Plays the audio in the player dialog, which starts as soon as its player is ready (autoPlay or not). */
    fun playAudio(audio: AudioFileUri?, autoPlay: Boolean) {
        if (audio == null) {
            onAudioUnavailable()
            return
        }
        val dialog = CustomPlayerDialog()
        dialog.track = audio
        dialog.durationSeconds = AudioUtils.getAudioDurationMs(this, File(audio.filePath)) / 1000f
        showDialog(dialog, "AudioPlayer")
    }

    fun playSong(song: AudioFileUri?, autoPlay: Boolean) = playAudio(song, autoPlay)

    fun shareAudio(audio: AudioFileUri) {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "audio/*"
        send.putExtra(Intent.EXTRA_STREAM, audio.resolveUri(this))
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.share_with)))
    }

    fun shareSong(song: AudioFileUri) = shareAudio(song)

    /** Renames the audio; below Android 10 the write permission is asked for first. */
    fun saveSongWithPermission(title: String?, song: AudioFileUri) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 16)
            return
        }
        lifecycleScope.launch { renameSongCoroutine(song, title) }
    }

    /** Deletes the audio (below Android 10 with the write permission only) and tells when it failed. */
    fun deleteSongIfPermitted(song: AudioFileUri) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 17)
            return
        }
        lifecycleScope.launch {
            val deleted = Ref.ObjectRef<Any?>()
            withContext(Dispatchers.IO) { DeleteSongJob(deleted, this@MainActivity, song).invokeSuspend() }
            if (deleted.element == 0) showOperationFailedToast(this@MainActivity)
        }
    }

    fun formatFileSize(bytes: Long): String = Formatter.formatFileSize(this, bytes)

    /** A duration unknown to the media store (0 or less) is read from the file itself. */
    fun formatDuration(ms: Long, path: String?): String =
        AudioUtils.formatDuration(if (ms <= 0 && path != null) AudioUtils.getAudioDurationMs(this, File(path)) else ms)

    // Messages

    private fun toast(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, resources.getDimensionPixelOffset(R.dimen.dp64))
        toast.show()
    }

    fun showCouldntOpenToast() = toast(getString(R.string.couldnt_open_video))

    fun showSomethingWentWrongToast() = toast(getString(R.string.something_went_wrong))

    fun showSorryWentWrong() = ViewUtilsKt.showAlert(this, getString(R.string.sorry), getString(R.string.something_went_wrong), true, null)

    fun onAudioUnavailable() = toast(getString(R.string.audio_unavailable))

    fun showPickerError() = toast(getString(R.string.no_picker))

    fun showOperationFailedToast() = toast(getString(R.string.operation_failed))

    // Ads: the stand-ins never have an ad ready, so every path goes on to its next step.

    fun maybeLoadNativeAd() {
        if (nativeAdLoading || nativeAd != null) return
        nativeAdLoading = true
        AdLoader.Builder(this, getString(R.string.native_ad_unit))
            .forNativeAd { nativeAd = it; nativeAdLoading = false }
            .withAdListener(NativeAdLoadListener(this))
            .build().loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitialAd() {
        if (maxInterstitialAd == null) {
            maxInterstitialAd = MaxInterstitialAd(getString(R.string.interstitial_ad_unit), this)
            maxInterstitialAd!!.setListener(InterstitialAdListener(this))
        }
        adLoading = true
        maxInterstitialAd!!.loadAd()
    }

    fun maybeLoadInterstitial() {
        if (!adLoading && maxInterstitialAd?.isReady != true) loadInterstitialAd()
    }

    /** Shows a ready interstitial at most every two minutes; interstitialShowing tells whether it did. */
    fun showInterstitial() {
        val ad = maxInterstitialAd
        interstitialShowing = ad != null && ad.isReady && System.currentTimeMillis() - lastAdShownTime > 2 * 60 * 1000
        if (interstitialShowing) {
            ad!!.showAd()
            lastAdShownTime = System.currentTimeMillis()
        }
    }

    /** The audio is done and seen: the creating screen leaves for my audios. */
    fun finishCreation() {
        currentFragment?.updateContextualMenu(R.id.destination_my_audios, null)
    }

    /** Callbacks of an audio render, from the "afc" broadcasts. */
    interface ExportCallback {
        fun onProgress(progress: Int)
        fun onStart()
        fun onFileReady(uri: Uri?)
        fun onDone()
    }

    companion object SessionHelper {
        const val DISPLAY_NAME_COLUMN = "_display_name"
        @JvmField val Companion = this
        @JvmField val helper = this
        /** The voice volume in percent (0 to 200), also read as volumePercent. */
        @JvmField var voiceVolume = 100
        var volumePercent: Int
            get() = voiceVolume
            set(value) { voiceVolume = value }
        @JvmField var createdAudioUri: Uri? = null
        @JvmField val reelOffsets = IntArray(2)
        @JvmField val previewProgress = IntArray(2)
        @JvmField var markerSize = 0
        /** An export asked for while the editor could not start it yet. */
        @JvmField var pendingExport: Bundle? = null

        fun volumeFactor() = voiceVolume / 100f

        fun setRenderingFlag(context: Context, rendering: Boolean) = ViewUtilsKt.putBooleanPref(context, "rendering", rendering)

        fun setCreatingAudio(context: Context, creating: Boolean) = setRenderingFlag(context, creating)

        fun showOperationFailedToast(activity: MainActivity) = activity.showOperationFailedToast()

        @JvmStatic
        fun finishAdLoad(activity: MainActivity) {
            activity.adTimer = System.currentTimeMillis()
        }

        /** Reads a session written by saveSession, or null when there is none. */
        fun readSessionBundle(file: File): Bundle? {
            if (!file.exists()) return null
            val bundle = Bundle()
            val lists = HashMap<String, ArrayList<String>>()
            for (line in file.readLines()) {
                val eq = line.indexOf('=')
                if (eq < 0) continue
                val key = line.substring(0, eq)
                val value = line.substring(eq + 1)
                if (key == "fmt" || key == "vol") bundle.putInt(key, value.toInt())
                else lists.getOrPut(key) { ArrayList() }.add(value)
            }
            for ((key, list) in lists) bundle.putStringArrayList(key, list)
            return bundle
        }

        /** Puts a read session back: its sources are loaded again by the editor. */
        @JvmStatic
        fun restoreSession(activity: MainActivity, session: Bundle) {
            activity.audioFormat = session.getInt("fmt", 0)
            voiceVolume = session.getInt("vol", 100)
            fun paths(key: String) = session.getStringArrayList(key)?.mapTo(ArrayList()) { SoundPath(it) } ?: ArrayList()
            activity.audioSources = paths("src")
            activity.voiceTracks = paths("voice")
            activity.musicTracks = paths("music")
            activity.hasSavedSession = activity.audioSources.isNotEmpty()
            activity.restoreTrims = activity.hasSavedSession
        }

        /** The video at path: its media store row when it has one, else the file itself; null when missing. */
        fun videoFromPath(context: Context, path: String): VideoItem? {
            try {
                context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", arrayOf(path), null)?.use {
                    if (it.moveToFirst()) return VideoListViewModel.createItem(context, it, true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val file = File(path)
            if (!file.exists()) return null
            val ext = file.extension
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase()) ?: "video/*"
            return VideoItem(file.nameWithoutExtension, Formatter.formatShortFileSize(context, file.length()), mime, ext, path, -1L, false)
        }
    }
}
