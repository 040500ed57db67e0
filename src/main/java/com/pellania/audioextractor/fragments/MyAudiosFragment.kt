/*
 * Shows the list of audios in a RecyclerView fed by MyAudiosViewModel, and switches the action bar
 * between a normal mode and a selection mode. onAttach creates the view model and onCreateView
 * binds the layout. onViewCreated then wires the adapter, scroll listener, handlers and observers,
 * and reloads the list; the binding is cleared in onDestroyView. Filtering and back navigation go
 * through applyFilter and onRefresh, which, while pendingRefresh is set, stop the scroll and post
 * themselves again. Deleting the selected items first checks the write-storage permission, and
 * request code 9 brings control back through onPermissionGranted.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.pellania.audioextractor.R
import kotlinx.coroutines.launch
import app.adapters.MyAudiosAdapter
import handlers.SelectionChangedHandler
import app.audioextractor.handlers.DrawerFragment
import handlers.ItemClickHandler
import handlers.ItemLongClickHandler
import handlers.ListChangedHandler
import app.audioextractor.handlers.MyAudiosFragmentArgs
import handlers.RecyclerScrollHandler
import handlers.LongPressSelectHandler
import databinding.FragmentMyAudiosBinding
import app.media.DeleteSelectedSongsTask
import app.media.MyAudiosViewModel
import media.showConfirmationDialogRes
import observers.ItemCountObserver
import observers.SelectionModeObserver

class MyAudiosFragment: DrawerFragment() {
    /** The adapter to manage the list of my audios.  */
    lateinit var adapter: MyAudiosAdapter

    /** The view model associated with this fragment.  */
    lateinit var viewModel: MyAudiosViewModel

    /** The menu options to customize the action bar.  */
    var optionsMenu: Menu? = null

    /** When set, list actions are posted again after stopping the scroll.  */
    var pendingRefresh = false

    /** The view binding for the layout.  */
    var binding: FragmentMyAudiosBinding? = null

    /** The current search filter.  */
    var filterText = ""

    /** The navigation arguments.  */
    private val args: MyAudiosFragmentArgs by navArgs()

    /**
     * Handles back or up in priority order, taking one action per call: a pending refresh defers
     * the call, then selection mode is left, then the app goes to the choose-video screen if the
     * arguments ask to go back to root, otherwise it navigates back. Leaving selection mode and
     * navigating therefore take separate presses.
     */
    public override fun onRefresh() {
        if (pendingRefresh) {
            binding!!.recyclerView.stopScroll()
            // After stopScroll, posting reruns onRefresh on a later pass of the message loop,
            // where the same checks are made again.
            binding!!.recyclerView.post(RecreateLoader())
        } else if (viewModel.selectionMode.value == true) {
            viewModel.selectionMode.value = false
        } else if (args.goBackToRoot) {
            mainActivity.navigateToChooseVideo()
        } else {
            mainActivity.navigateBack()
        }
    }

    override fun onQueryChanged(newText: CharSequence) {
        // The raw text is stored; trimming happens only in applyFilter.
        filterText = newText.toString()
        applyFilter()
    }

    override fun handleIntent(intent: Intent) {
        // The intent is stored on the activity rather than handled here, and onRefresh then takes
        // the same step as the up button.
        mainActivity.pendingIntent = intent
        onRefresh()
    }

    public override fun onPermissionGranted(requestCode: Int) {
        // Only request code 9, the one deleteSelectedAudios passes to requestPermissions, resumes
        // deletion; other codes are ignored.
        if (requestCode == 9) {
            deleteSelectedAudios()
        }
    }

    fun reload() {
        viewModel.reload()
    }

    /** Files of my_audios changed (renamed or deleted): the list is loaded again. */
    override fun onCloseSearch() = reload()

    /**
     * Deletes every item whose selected flag is set. Without write-storage permission it only
     * requests it and returns, so the deletion is retried from onPermissionGranted.
     */
    fun deleteSelectedAudios() {
        val activity = mainActivity
        // ensure we have permission to modify the filesystem; 9 is the request code handled in onPermissionGranted
        val permissionGranted = if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9)
            false
        } else {
            true
        }
        if (permissionGranted) {
            // The selection is read from the selected flag of the adapter's current list.
            val selectedList = adapter.currentList.filter {
                it.selected
            }
            // True if any selected item has mediaId -1; the task receives this flag together with
            // the items.
            val hasNoMediaId = selectedList.any {
                it.mediaId == -1L
            }
            activity.showPleaseWait()
            // The coroutine runs on the activity's lifecycle scope, not the fragment's. updateMenu
            // below runs right after the launch, before the deletion has finished.
            activity.lifecycleScope.launch {
                DeleteSelectedSongsTask.deleteSelectedSongs(activity, hasNoMediaId, ArrayList(selectedList))
            }
            updateMenu()
        }
    }

    /**
     * Reloads only when the trimmed text differs from viewModel.filter. For example, "rock " trims
     * to "rock"; if the filter is already "rock", nothing reloads and no wait indicator appears.
     */
    fun applyFilter() {
        if (pendingRefresh) {
            binding!!.recyclerView.stopScroll()
            binding!!.recyclerView.post(ApplyFilter())
        } else {
            // trim spaces before comparing with previous filters
            val text = this.filterText.trim { it <= ' ' }
            if (text != viewModel.filter) {
                mainActivity.showPleaseWait()
                if (text != viewModel.filter) {
                    viewModel.filter = text
                    viewModel.reload()
                }
            }
        }
    }

    /**
     * Rebuilds visibility from scratch by hiding every item, then showing those for the current
     * mode. In selection mode, 2 selected with countSelected() 2 shows trash and deselect all; 2
     * selected with countSelected() 5 shows trash and select all; 0 selected shows only select
     * all.
     */
    fun updateMenu() {
        // Returns early when no menu is stored, either before onCreateOptionsMenu runs or after
        // onViewCreated has reset it.
        val menu = optionsMenu ?: return
        for (item in menu.children) {
            item.isVisible = false
        }
        if (viewModel.selectionMode.value == true) {
            val selected = adapter.currentList.count { it.selected }
            if (selected > 0 && selected == viewModel.countSelected()) {
                menu.findItem(R.id.action_trash)!!.isVisible = true
                menu.findItem(R.id.action_deselect_all)!!.isVisible = true
            } else if (selected > 0) {
                menu.findItem(R.id.action_trash)!!.isVisible = true
                menu.findItem(R.id.action_select_all)!!.isVisible = true
            } else {
                menu.findItem(R.id.action_select_all)!!.isVisible = true
            }
            // The title shows the number of checked items in the adapter's current list.
            mainActivity.setTitle(getString(R.string.selected_wildcard, selected))
        } else {
            // Outside selection mode, multi-select and search are offered only when the list has
            // items.
            menu.findItem(R.id.action_enable_multi_select).isVisible = adapter.currentList.isNotEmpty()
            menu.findItem(R.id.action_search).isVisible = adapter.currentList.isNotEmpty()
            mainActivity.setTitle(R.string.my_audios)
        }
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so the view model exists before onCreateView and onViewCreated use
        // it; ViewModelProvider(this) scopes it to this fragment, so it outlives view recreation.
        viewModel = ViewModelProvider(this).get(MyAudiosViewModel::class.java)
    }

    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The stored menu lets updateMenu change item visibility later; the call at the end
        // applies the current mode right away.
        optionsMenu = menu
        inflater.inflate(R.menu.action_bar_my_audios, menu)
        val search = menu.findItem(R.id.action_search)
        mainActivity.setupSearchView(search)
        updateMenu()
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true)
        val fragmentView = inflater.inflate(R.layout.fr_my_audios, container, false)
        val binding = FragmentMyAudiosBinding.bind(fragmentView)
        this.binding = binding
        return binding.mainLayout
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases view references; the binding!! uses elsewhere assume they
        // run only while the view exists.
        binding = null
    }

    /**
     * Always returns true, so every item, including unmatched ids, counts as handled.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onRefresh()
            }
            R.id.action_enable_multi_select -> {
                viewModel.selectionMode.value = true
            }
            R.id.action_select_all -> {
                // toggleSoftInput flips the keyboard's state, so it is called only while
                // isKeyboardOpen reports the keyboard open, which hides it.
                if (mainActivity.isKeyboardOpen) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                if (mainActivity.isKeyboardOpen) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                adapter.setAllChecked(true)
                updateMenu()
            }
            R.id.action_deselect_all -> {
                if (mainActivity.isKeyboardOpen) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                if (mainActivity.isKeyboardOpen) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                adapter.setAllChecked(false)
                updateMenu()
            }
            R.id.action_trash -> {
                if (mainActivity.isKeyboardOpen) {
                    val imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                // Deletion runs only from the dialog callback, after the user confirms.
                showConfirmationDialogRes(mainActivity, R.string.delete_selected_audios) {
                    deleteSelectedAudios()
                }
            }
        }
        return true
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = mainActivity
        // resets the fields when the view is created
        filterText = ""
        optionsMenu = null
        binding!!.recyclerView.addOnScrollListener(RecyclerScrollHandler(this))
        adapter = MyAudiosAdapter(binding!!.recyclerView)
        binding!!.recyclerView.adapter = adapter
        binding!!.recyclerView.setHasFixedSize(true)
        binding!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        val stickyDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        binding!!.recyclerView.addItemDecoration(stickyDecoration)
        adapter.onItemClick = ItemClickHandler(this)
        adapter.onCheckChanged = LongPressSelectHandler(this)
        adapter.onSelectionChanged = SelectionChangedHandler(this)
        adapter.onItemLongClick = ItemLongClickHandler(this)
        adapter.onAllSelected = ListChangedHandler(this)
        activity.showPleaseWait()
        val loadFunc = ItemCountObserver(this, 4)
        viewModel.selectionMode.observe(viewLifecycleOwner, SelectionModeObserver(this))
        // itemCount is created once and kept by the view model, so a recreated view attaches its
        // observer to the existing LiveData.
        if (viewModel.itemCount == null) viewModel.itemCount = MutableLiveData()
        // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so
        // recreated views don't add duplicates.
        viewModel.itemCount!!.observe(viewLifecycleOwner, loadFunc)
        // always reload list when creating the fragment
        viewModel.page = 0
        viewModel.reload()
        // viewModel.filter must be non-null at this point, or !! throws.
        val filter = viewModel.filter!!
        // do nothing if filter was originally empty
        if (filter.isNotEmpty() && "" != viewModel.filter) {
            viewModel.filter = ""
            viewModel.reload()
        }
    }

    /**
     * Posted by onRefresh to retry once the scroll has been stopped.
     */
    private inner class RecreateLoader : Runnable {
        public override fun run() {
            onRefresh()
        }
    }

    /**
     * Posted by applyFilter to retry filtering once the scroll has been stopped.
     */
    private inner class ApplyFilter : Runnable {
        public override fun run() {
            applyFilter()
        }
    }
}
