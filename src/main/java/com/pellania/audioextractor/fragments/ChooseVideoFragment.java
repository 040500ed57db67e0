/*
 * Drives the screen where the user picks a video. It lists videos from a VideoListViewModel in a
 * RecyclerView, filters them by a trimmed search query, and turns a picked or shared uri into a
 * VideoItem. That item is stored on MainActivity before moving to the video-loaded destination.
 * Navigation goes through updateContextualMenu, which checks storage permissions first and, when
 * one is missing, requests it with a numeric code that onPermissionGranted maps back to the same
 * step. A uri waiting on permission is parked in MainActivity.lastUri and retried later. binding
 * exists only between onCreateView and onDestroyView, and viewModel only from onAttach on.
 */
package com.pellania.audioextractor.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuKt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pellania.audioextractor.MainActivity;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;

import observers.VideosObserver;


import app.adapters.ChooseVideoAdapter;
import app.adapters.DispatchClickListener;
import app.dialog.ExitDialogFragment;
import app.media.AudioUtils;
import app.media.ClickDispatcher;
import app.media.PostedAction;
import app.media.VideoItem;
import app.media.VideoListViewModel;
import app.media.ViewUtilsKt;

import databinding.ChooseVideoBinding;

import app.audioextractor.handlers.DrawerFragment;
import handlers.ExitOkHandler;
import handlers.RecyclerScrollListener;
import app.audioextractor.handlers.VideoClickHandler;
import app.audioextractor.handlers.VideoItemClickHandler;
import handlers.VideoViewClickHandler;

import app.playback.ProgressUpdateRunnable;

import state.CategoryHolder;

public final class ChooseVideoFragment extends DrawerFragment {
    /**
     * Created in onViewCreated with click, view-click and long-click handlers, each of which holds
     * this fragment.
     */
    public ChooseVideoAdapter adapter;
    /**
     * Raw search text from onQueryChanged. applyFilter trims it before comparing it with the view
     * model's query, and onViewCreated resets it to empty.
     */
    public String filterText = "";
    /**
     * Set in onCreateView and cleared in onDestroyView. Every use goes through checkNotNull, so
     * touching it outside that window throws NullPointerException.
     */
    public ChooseVideoBinding binding;
    public int requestCode;
    /**
     * When true, onRefresh and applyFilter stop the list's scrolling and post their work to the
     * RecyclerView instead of running it now.
     */
    public boolean searching;
    /**
     * Action-bar menu captured in onCreateOptionsMenu and null before that. Its readers tolerate
     * null: showNoPermissionState and the code-15 branch skip the menu, and findMenuItem returns
     * null.
     */
    public Menu optionsMenu;
    /**
     * Obtained in onAttach. Reading it earlier throws UninitializedPropertyAccessException naming
     * vm.
     */
    public VideoListViewModel viewModel;
    public int lastSelectedPosition;

    public final MainActivity getHostActivity() {
        return getMainActivity();
    }

    /**
     * Runs the superclass handling, then navigates to the destination named by menuId.
     * Destinations that need storage check the permission first; when it is missing, the request
     * code (2 for creating audio, 1 for my audios, 4 for video loaded) is what onPermissionGranted
     * later uses to call this method again with the same id. Does nothing when the fragment is not
     * added, and any exception thrown while navigating is printed and swallowed.
     */
    @Override
    public final void updateContextualMenu(int menuId, Bundle args) {
        super.updateContextualMenu(menuId, args);
        if (isAdded()) {
            try {
                NavController navController = NavHostFragment.findNavController(this);
                boolean navigate = true;
                switch (menuId) {
                    case com.pellania.audioextractor.R.id.destination_creating_audio:
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            navigate = false;
                        }
                        if (navigate) {
                            navController.navigate(com.pellania.audioextractor.R.id.action_choose_video_to_creating_audio, new Bundle(), null);
                        }
                        break;
                    case com.pellania.audioextractor.R.id.destination_help:
                        // Sets the editing icons back to full opacity before leaving; this does
                        // nothing when the menu has no zoom item.
                        restoreMenuIcons();
                        navController.navigate(com.pellania.audioextractor.R.id.action_choose_video_to_help, new Bundle(), null);
                        break;
                    // The main destination is reached without any permission check.
                    case com.pellania.audioextractor.R.id.destination_main:
                        navController.navigate(com.pellania.audioextractor.R.id.action_choose_video_to_main, new Bundle(), null);
                        break;
                    case com.pellania.audioextractor.R.id.destination_my_audios:
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            navigate = false;
                        }
                        if (navigate) {
                            Bundle bundle = new Bundle();
                            // goBackToRoot is sent only on this route; the other navigations pass
                            // an empty Bundle.
                            bundle.putBoolean("goBackToRoot", false);
                            navController.navigate(com.pellania.audioextractor.R.id.action_choose_video_to_my_audios, bundle, null);
                        }
                        break;
                    case com.pellania.audioextractor.R.id.destination_video_loaded:
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                            navigate = false;
                        }
                        if (navigate) {
                            navController.navigate(com.pellania.audioextractor.R.id.action_choose_video_to_video_loaded, new Bundle(), null);
                        }
                        break;
                    // Any other id, such as destination_choose_video from request code 3,
                    // navigates nowhere but leaves navigate true, so optionsMenu is still cleared.
                    default:
                        break;
                }
                // The menu belongs to this screen's action bar, so the reference is dropped once
                // the screen is left; a permission request keeps it for onPermissionGranted.
                if (navigate) {
                    this.optionsMenu = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes one of three outcomes, in order. While searching, it stops the list and posts a
     * ProgressUpdateRunnable to the list's message queue. While the please-wait indicator shows,
     * it only shows a short toast. Otherwise it closes any open search and asks for exit
     * confirmation, running ExitOkHandler on yes.
     */
    @Override
    public final void onRefresh() {
        if (this.searching) {
            ChooseVideoBinding chooseVideoBinding = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding);
            chooseVideoBinding.recyclerView.stopScroll();
            ChooseVideoBinding chooseVideoBinding2 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding2);
            chooseVideoBinding2.recyclerView.post(new ProgressUpdateRunnable(this, 4));
        } else if (getMainActivity().isPleaseWaitVisible()) {
            MainActivity mainActivity = getMainActivity();
            String string = mainActivity.getString(com.pellania.audioextractor.R.string.please_wait);
            Toast makeText = Toast.makeText(mainActivity, string, Toast.LENGTH_SHORT);
            // The toast is pinned to the top and moved down by the dp64 dimension in pixels.
            makeText.setGravity(Gravity.TOP, 0, mainActivity.getResources().getDimensionPixelOffset(com.pellania.audioextractor.R.dimen.dp64));
            makeText.show();
        } else {
            getMainActivity().closeSearchIfOpen();
            ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
            exitDialogFragment.messageText = getString(com.pellania.audioextractor.R.string.exit_confirmation);
            exitDialogFragment.okText = getString(com.pellania.audioextractor.R.string.yes);
            exitDialogFragment.cancelText = getString(com.pellania.audioextractor.R.string.no);
            exitDialogFragment.okCallback = new ExitOkHandler(this);
            exitDialogFragment.show(getMainActivity().getSupportFragmentManager(), "ExitWithAdDialog");
        }
    }

    /**
     * Maps the drawer's help and my-audios items to their destinations; any other item only closes
     * the drawer. Always returns true, so every drawer item counts as handled.
     */
    @Override
    public final boolean handleMenuItem(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int itemId = item.getItemId();
        if (itemId != com.pellania.audioextractor.R.id.nav_help) {
            if (itemId == com.pellania.audioextractor.R.id.nav_my_audios) {
                updateContextualMenu(com.pellania.audioextractor.R.id.destination_my_audios, (Bundle) null);
            }
        } else {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_help, (Bundle) null);
        }
        ((DrawerLayout) getMainActivity().findViewById(com.pellania.audioextractor.R.id.drawer_layout)).closeDrawers();
        return true;
    }

    /**
     * Resumes the step that asked for a permission, keyed by the same request code. Codes 1, 2, 3
     * and 4 re-enter updateContextualMenu, 6 retries the uri that loadVideo parked in lastUri, and
     * 15 undoes showNoPermissionState and loads the list. Any other code is ignored.
     */
    @Override
    public final void onPermissionGranted(int requestCode) {
        if (requestCode == 1) {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_my_audios, null);
        } else if (requestCode == 2) {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_creating_audio, null);
        } else if (requestCode == 3) {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_choose_video, null);
        } else if (requestCode == 4) {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_video_loaded, null);
        } else if (requestCode == 6) {
            Uri lastUri = getMainActivity().lastUri;
            // lastUri must still be set here; if it was cleared, checkNotNull throws
            // NullPointerException.
            Intrinsics.checkNotNull(lastUri);
            loadVideo(lastUri);
        } else if (requestCode == 15) {
            // Reverses showNoPermissionState step by step: the folder button is hidden, and both
            // floating buttons and every menu item are shown again.
            ChooseVideoBinding chooseVideoBinding = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding);
            ImageButton imageButton = chooseVideoBinding.audiosFolder;
            Intrinsics.checkNotNullExpressionValue(imageButton, "binding.audiosFolder");
            ViewUtilsKt.hideView(imageButton);
            ChooseVideoBinding chooseVideoBinding2 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding2);
            chooseVideoBinding2.fabOpenSaf.show();
            ChooseVideoBinding chooseVideoBinding3 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding3);
            chooseVideoBinding3.fabGooglePhotos.show();
            Menu menu = this.optionsMenu;
            if (menu != null) {
                Iterator<MenuItem> it = MenuKt.getChildren(menu).iterator();
                while (it.hasNext()) {
                    it.next().setVisible(true);
                }
            }
            loadVideos();
        }
    }

    /**
     * Runs on every text change, but applyFilter reloads only when the trimmed text differs from
     * the current query.
     */
    @Override
    public final void onQueryChanged(CharSequence newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        this.filterText = newText.toString();
        applyFilter();
    }

    /**
     * Intents without a usable uri are ignored; otherwise the uri goes through loadVideo's
     * permission check.
     */
    @Override
    public final void handleIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Uri urisFromIntent = AudioUtils.INSTANCE.getUrisFromIntent(intent);
        if (urisFromIntent != null) {
            loadVideo(urisFromIntent);
        }
    }

    /**
     * Opens uri at once when read permission is held, then clears lastUri. Otherwise it requests
     * the permission with code 6 and parks uri in lastUri, where onPermissionGranted or the next
     * onResume picks it up. Only one uri can wait: a second call before the grant replaces the
     * first.
     */
    public final void loadVideo(Uri uri) {
        boolean granted;
        int checkSelfPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
            granted = false;
        } else {
            granted = true;
        }
        if (granted) {
            openVideo(uri);
            getMainActivity().lastUri = null;
            return;
        }
        getMainActivity().lastUri = uri;
    }

    /**
     * currentVideo is stored before navigating. If navigation is held back for permission code 4,
     * the item is still in place when onPermissionGranted repeats the navigation.
     */
    public final void setLoadedVideo(VideoItem item) {
        getMainActivity().maybeLoadInterstitial();
        getMainActivity().currentVideo = item;
        updateContextualMenu(com.pellania.audioextractor.R.id.destination_video_loaded, (Bundle) null);
    }

    /**
     * Sets six action-bar icons to full opacity (alpha 255). Only the zoom item and its icon are
     * tested; if they exist, the other five items and icons must exist too, or checkNotNull throws
     * NullPointerException.
     */
    public final void restoreMenuIcons() {
        MenuItem findMenuItem = findMenuItem(com.pellania.audioextractor.R.id.action_zoom);
        if (findMenuItem != null && findMenuItem.getIcon() != null) {
            MenuItem findMenuItem2 = findMenuItem(com.pellania.audioextractor.R.id.action_zoom);
            Intrinsics.checkNotNull(findMenuItem2);
            Drawable icon = findMenuItem2.getIcon();
            Intrinsics.checkNotNull(icon);
            icon.setAlpha(255);
            MenuItem findMenuItem3 = findMenuItem(com.pellania.audioextractor.R.id.action_cancel);
            Intrinsics.checkNotNull(findMenuItem3);
            Drawable icon2 = findMenuItem3.getIcon();
            Intrinsics.checkNotNull(icon2);
            icon2.setAlpha(255);
            MenuItem findMenuItem4 = findMenuItem(com.pellania.audioextractor.R.id.action_ok);
            Intrinsics.checkNotNull(findMenuItem4);
            Drawable icon3 = findMenuItem4.getIcon();
            Intrinsics.checkNotNull(icon3);
            icon3.setAlpha(255);
            MenuItem findMenuItem5 = findMenuItem(com.pellania.audioextractor.R.id.action_show_voice_markers);
            Intrinsics.checkNotNull(findMenuItem5);
            Drawable icon4 = findMenuItem5.getIcon();
            Intrinsics.checkNotNull(icon4);
            icon4.setAlpha(255);
            MenuItem findMenuItem6 = findMenuItem(com.pellania.audioextractor.R.id.action_undo);
            Intrinsics.checkNotNull(findMenuItem6);
            Drawable icon5 = findMenuItem6.getIcon();
            Intrinsics.checkNotNull(icon5);
            icon5.setAlpha(255);
            MenuItem findMenuItem7 = findMenuItem(com.pellania.audioextractor.R.id.action_redo);
            Intrinsics.checkNotNull(findMenuItem7);
            Drawable icon6 = findMenuItem7.getIcon();
            Intrinsics.checkNotNull(icon6);
            icon6.setAlpha(255);
        }
    }

    /**
     * Returns null both when no menu is held and when the menu lacks itemId.
     */
    public final MenuItem findMenuItem(int itemId) {
        Menu menu = this.optionsMenu;
        if (menu != null) {
            return menu.findItem(itemId);
        }
        return null;
    }

    /**
     * While searching, the work is deferred by posting a PostedAction to the list after stopping
     * its scrolling. Otherwise the trimmed filter is compared with the view model's query, and
     * only a change shows please-wait and pushes the new query. For example, text "cat " after a
     * query of "cat" trims to the same value and does nothing.
     */
    public final void applyFilter() {
        if (this.searching) {
            ChooseVideoBinding chooseVideoBinding = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding);
            chooseVideoBinding.recyclerView.stopScroll();
            ChooseVideoBinding chooseVideoBinding2 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding2);
            chooseVideoBinding2.recyclerView.post(new PostedAction(this, 6));
            return;
        }
        // Strips leading and trailing characters up to and including the space
        String normalizedQuery = this.filterText.trim();
        VideoListViewModel viewModel1 = this.viewModel;
        if (viewModel1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            throw null;
        }
        Intrinsics.checkNotNullParameter(normalizedQuery, "filter");
        if (!Intrinsics.areEqual(normalizedQuery, viewModel1.searchQuery)) {
            getMainActivity().showPleaseWait(null, false);
            VideoListViewModel viewModel2 = this.viewModel;
            if (viewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vm");
                throw null;
            }
            viewModel2.setSearchQuery(normalizedQuery);
        }
    }

    /**
     * Treats every request code alike. A result intent carrying a uri is opened directly through
     * openVideo, without loadVideo's permission check or lastUri handling; a null intent or one
     * without a uri is ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Uri urisFromIntent = AudioUtils.INSTANCE.getUrisFromIntent(data);
            if (urisFromIntent != null) {
                openVideo(urisFromIntent);
            }
        }
    }

    /**
     * viewModel is created here, before onCreateView and onViewCreated run, so loadVideos and
     * applyFilter can use it from then on. ViewModelProvider(this) scopes it to this fragment.
     */
    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        this.viewModel = new ViewModelProvider(this).get(VideoListViewModel.class);
    }

    /**
     * Keeps the menu for later show/hide and icon changes, inflates the action bar and hands the
     * search item to MainActivity. Without read permission it calls showNoPermissionState again,
     * because the call from onViewCreated runs after optionsMenu is reset to null and so cannot
     * hide menu items.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        this.optionsMenu = menu;
        menuInflater.inflate(com.pellania.audioextractor.R.menu.action_bar_choose_song, menu);
        MenuItem searchItem = menu.findItem(com.pellania.audioextractor.R.id.action_search);
        MainActivity mainActivity = getMainActivity();
        Intrinsics.checkNotNullExpressionValue(searchItem, "searchItem");
        mainActivity.setupSearchView(searchItem);
        boolean granted = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            showNoPermissionState();
        }
    }

    /**
     * Enables the options menu, then binds fr_choose_video by hand. Each required child is looked
     * up in turn, and if one is absent a NullPointerException naming that view's resource is
     * thrown instead of building a binding. The root ConstraintLayout is passed twice, as the
     * binding's root and as one of its fields.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        setHasOptionsMenu(true);
        View inflate = layoutInflater.inflate(com.pellania.audioextractor.R.layout.fr_choose_video, viewGroup, false);
        // missingId is updated before each lookup so the exception names the first view that is missing.
        int missingId = com.pellania.audioextractor.R.id.audios_folder;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, com.pellania.audioextractor.R.id.audios_folder);
        if (imageButton != null) {
            missingId = com.pellania.audioextractor.R.id.fab_google_photos;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(inflate, com.pellania.audioextractor.R.id.fab_google_photos);
            if (floatingActionButton != null) {
                missingId = com.pellania.audioextractor.R.id.fab_open_saf;
                FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewBindings.findChildViewById(inflate, com.pellania.audioextractor.R.id.fab_open_saf);
                if (floatingActionButton2 != null) {
                    // The layout's root must be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                    missingId = com.pellania.audioextractor.R.id.no_audios_message;
                    TextView textView = (TextView) ViewBindings.findChildViewById(inflate, com.pellania.audioextractor.R.id.no_audios_message);
                    if (textView != null) {
                        missingId = com.pellania.audioextractor.R.id.recycler_view;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, com.pellania.audioextractor.R.id.recycler_view);
                        if (recyclerView != null) {
                            this.binding = new ChooseVideoBinding(constraintLayout, imageButton, floatingActionButton, floatingActionButton2, constraintLayout, textView, recyclerView);
                            Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
                            return constraintLayout;
                        }
                    }
                }
            }
        }
        String resourceName = inflate.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * After this, any method that dereferences binding throws until onCreateView runs again.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Only the home button has an action, which is toggling the drawer; every item is reported as
     * handled by returning true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.home) {
            getMainActivity().toggleDrawer();
        }
        return true;
    }

    /**
     * Runs at most one pending start-up action, in priority order. First, when hasInitialUri is
     * set and createdAudioUri is not null, it restores the saved category from the "cat"
     * preference and goes to creating audio. Next it retries a uri parked by loadVideo, then moves
     * a saved session to main, and finally loads a pending intent's uri. When hasInitialUri is set
     * but createdAudioUri is null, none of these run.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (getMainActivity().hasInitialUri) {
            if (MainActivity.createdAudioUri != null) {
                String stringPreference = ViewUtilsKt.getStringPref(getMainActivity(), "cat", "");
                Intrinsics.checkNotNull(stringPreference);
                CategoryHolder.category = stringPreference;
                getMainActivity().hasInitialUri = false;
                updateContextualMenu(com.pellania.audioextractor.R.id.destination_creating_audio, null);
            }
        } else if (getMainActivity().lastUri != null) {
            // A parked uri takes precedence over a saved session, and clearing the flag stops the
            // session branch from running on a later resume.
            getMainActivity().hasSavedSession = false;
            Uri lastUri = getMainActivity().lastUri;
            Intrinsics.checkNotNull(lastUri);
            loadVideo(lastUri);
        } else if (getMainActivity().hasSavedSession) {
            updateContextualMenu(com.pellania.audioextractor.R.id.destination_main, null);
        } else if (getMainActivity().pendingIntent != null) {
            Intent pendingIntent = getMainActivity().pendingIntent;
            Intrinsics.checkNotNull(pendingIntent);
            Uri urisFromIntent = AudioUtils.INSTANCE.getUrisFromIntent(pendingIntent);
            if (urisFromIntent != null) {
                loadVideo(urisFromIntent);
            }
            // Cleared even when the intent carried no uri, so each pending intent is processed
            // only once.
            getMainActivity().pendingIntent = null;
        }
        // Runs after whichever branch ran, and only when nativeAd already holds a value.
        if (getMainActivity().nativeAd != null) {
            getMainActivity().maybeLoadNativeAd();
        }
    }

    /**
     * Registers this fragment as MainActivity's current one and resets per-view state, then wires
     * the list: a scroll listener, the adapter with its three click handlers, fixed size and a
     * vertical LinearLayoutManager. Both floating buttons share one DispatchClickListener and each
     * is hidden when unusable. Finally it loads the list, or shows the no-permission state when
     * read permission is missing, and hides the drawer group nav_middle.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        getMainActivity().currentFragment = this;
        getMainActivity().ignoreQueryChange = false;
        this.optionsMenu = null;
        this.filterText = "";
        // Clearing currentVideo keeps a video chosen earlier from carrying over into this screen.
        getMainActivity().currentVideo = null;
        ChooseVideoBinding chooseVideoBinding = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding);
        chooseVideoBinding.recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        ChooseVideoBinding chooseVideoBinding2 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding2);
        RecyclerView recyclerView = chooseVideoBinding2.recyclerView;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.recyclerView");
        ChooseVideoAdapter newAdapter = new ChooseVideoAdapter(this, recyclerView);
        this.adapter = newAdapter;
        newAdapter.onItemClick = new VideoClickHandler(this);
        newAdapter.onItemViewClick = new VideoViewClickHandler(this);
        newAdapter.onItemLongClick = new VideoItemClickHandler(this);
        ChooseVideoBinding chooseVideoBinding3 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding3);
        RecyclerView recyclerView2 = chooseVideoBinding3.recyclerView;
        ChooseVideoAdapter currentAdapter = this.adapter;
        if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        recyclerView2.setAdapter(currentAdapter);
        ChooseVideoBinding chooseVideoBinding4 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding4);
        chooseVideoBinding4.recyclerView.setHasFixedSize(true);
        ChooseVideoBinding chooseVideoBinding5 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding5);
        chooseVideoBinding5.recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity(), RecyclerView.VERTICAL, false));
        DispatchClickListener clickListener = new DispatchClickListener(this, 2);
        // Below API 19 (KITKAT), fabOpenSaf is hidden and gets no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ChooseVideoBinding chooseVideoBinding6 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding6);
            chooseVideoBinding6.fabOpenSaf.hide();
        } else {
            ChooseVideoBinding chooseVideoBinding7 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding7);
            chooseVideoBinding7.fabOpenSaf.setOnClickListener(clickListener);
        }
        PackageManager packageManager = getMainActivity().getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "packageManager");
        boolean hasPhotos = false;
        // getPackageInfo throws NameNotFoundException when the package is not installed, so
        // reaching the next line means it is installed; otherwise the catch leaves hasPhotos
        // false.
        try {
            packageManager.getPackageInfo("com.google.android.apps.photos", 0);
            hasPhotos = true;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (hasPhotos) {
            // The icon is 80% of the dp54 dimension in pixels, truncated, and is used for both
            // width and height. For example, 162 px gives (int) 129.6 = 129.
            int dimensionPixelSize = (int) (((float) getResources().getDimensionPixelSize(com.pellania.audioextractor.R.dimen.dp54)) * 0.8f);
            Drawable drawable = getMainActivity().getPhotosIcon(dimensionPixelSize, dimensionPixelSize);
            ChooseVideoBinding chooseVideoBinding8 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding8);
            chooseVideoBinding8.fabGooglePhotos.setOnClickListener(clickListener);
            ChooseVideoBinding chooseVideoBinding9 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding9);
            chooseVideoBinding9.fabGooglePhotos.setImageDrawable(drawable);
        } else {
            ChooseVideoBinding chooseVideoBinding10 = this.binding;
            Intrinsics.checkNotNull(chooseVideoBinding10);
            chooseVideoBinding10.fabGooglePhotos.hide();
        }
        boolean granted = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            loadVideos();
        } else {
            showNoPermissionState();
        }
        // navView must already be set on the activity, or this throws
        // UninitializedPropertyAccessException.
        NavigationView navView = getMainActivity().navView;
        if (navView != null) {
            navView.getMenu().setGroupVisible(com.pellania.audioextractor.R.id.nav_middle, false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("navView");
            throw null;
        }
    }

    /**
     * Shows please-wait and observes the videos LiveData with a VideosObserver tied to the view
     * lifecycle, so updates stop when the view is destroyed. A non-empty search query left over
     * from before is reset to empty. searchQuery must not be null, or checkNotNull throws.
     */
    public final void loadVideos() {
        getMainActivity().showPleaseWait(null, false);
        VideosObserver videosObserver = new VideosObserver(this);
        VideoListViewModel viewModel2 = this.viewModel;
        if (viewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            throw null;
        }
        viewModel2.getVideos().observe(getViewLifecycleOwner(), videosObserver);
        VideoListViewModel viewModel3 = this.viewModel;
        if (viewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            throw null;
        }
        String searchQuery = viewModel3.searchQuery;
        Intrinsics.checkNotNull(searchQuery);
        if (searchQuery.length() > 0) {
            VideoListViewModel viewModel4 = this.viewModel;
            if (viewModel4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vm");
                throw null;
            }
            viewModel4.setSearchQuery("");
        }
    }

    /**
     * Switches the screen to its no-permission state: it shows the audiosFolder button, wired to
     * ClickDispatcher(this, 3), and hides both floating buttons. It also hides every action-bar
     * item when a menu is held. onPermissionGranted code 15 reverses each step.
     */
    public final void showNoPermissionState() {
        ChooseVideoBinding chooseVideoBinding = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding);
        ImageButton imageButton = chooseVideoBinding.audiosFolder;
        Intrinsics.checkNotNullExpressionValue(imageButton, "binding.audiosFolder");
        ViewUtilsKt.showView(imageButton);
        ChooseVideoBinding chooseVideoBinding2 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding2);
        chooseVideoBinding2.audiosFolder.setOnClickListener(new ClickDispatcher(this, 3));
        ChooseVideoBinding chooseVideoBinding3 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding3);
        chooseVideoBinding3.fabOpenSaf.hide();
        ChooseVideoBinding chooseVideoBinding4 = this.binding;
        Intrinsics.checkNotNull(chooseVideoBinding4);
        chooseVideoBinding4.fabGooglePhotos.hide();
        Menu menu = this.optionsMenu;
        if (menu != null) {
            for (Iterator iterator = MenuKt.getChildren(menu).iterator(); iterator.hasNext();) {
                MenuItem visible = (MenuItem) iterator.next();
                visible.setVisible(false);
            }
        }
    }

    /**
     * Turns uri into a VideoItem in one of three ways. A file uri is read from its path through
     * MainActivity.helper. Any other scheme is queried through the ContentResolver with
     * VideoListViewModel.PROJECTION, and the first row becomes the item. If neither gives an item,
     * MainActivity.processUri resolves the uri asynchronously and the callback below finishes the
     * load; a found item goes straight to setLoadedVideo.
     */
    public final void openVideo(Uri uri) {
        Context mainActivity = getMainActivity();
        VideoItem videoItem = null;
        if (Intrinsics.areEqual("file", uri.getScheme())) {
            String path = uri.getPath();
            Intrinsics.checkNotNull(path);
            videoItem = MainActivity.helper.videoFromPath(mainActivity, path);
        } else {
            VideoListViewModel.VideoItemFactory videoItemFactory = VideoListViewModel.FACTORY;
            String[] strArr = VideoListViewModel.PROJECTION;
            ContentResolver contentResolver = mainActivity.getContentResolver();
            // A null cursor or an empty result leaves videoItem null, which falls through to
            // processUri. The cursor is closed whether or not a row was read.
            Cursor query = contentResolver.query(uri, strArr, (String) null, (String[]) null, (String) null);
            if (query != null && query.moveToFirst()) {
                videoItem = videoItemFactory.createItem(mainActivity, query, true);
            }
            if (query != null) {
                query.close();
            }
        }
        if (videoItem == null) {
            // Receives the file path the uri was resolved to, or null when that failed
            final class UriProcessedCallback extends Lambda implements Function1 {
                public UriProcessedCallback() {
                    super(1);
                }

                @Override
                public final Object invoke(Object o) {
                    String resolvedPath = (String) o;
                    if (resolvedPath != null) {
                        ChooseVideoFragment fragment = ChooseVideoFragment.this;
                        // A resolved path must give an item; if it gives null, checkNotNull throws
                        // NullPointerException.
                        VideoItem item = MainActivity.helper.videoFromPath(fragment.getMainActivity(), resolvedPath);
                        Intrinsics.checkNotNull(item);
                        fragment.setLoadedVideo(item);
                    } else {
                        // A null path leaves the failure to MainActivity.onProcessUriFailed, and
                        // nothing is loaded.
                        ChooseVideoFragment.this.getMainActivity().onProcessUriFailed();
                    }
                    return Unit.INSTANCE;
                }
            }
            getMainActivity().processUri(uri, new UriProcessedCallback());
        } else {
            setLoadedVideo(videoItem);
        }
    }
}
