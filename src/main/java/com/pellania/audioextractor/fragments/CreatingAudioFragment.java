/*
 * Screen that shows a progress panel while an audio file is created and a completed panel with
 * play, share and continue buttons afterwards. onViewCreated either shows an existing result when
 * MainActivity.createdAudioUri is set, or registers an AudioCreatorReceiver for the "afc" action
 * and launches StartCreationCoroutine with the CreationParams values. onAudioSelected locks the
 * drawer and calls refreshCreatingPanel, which swaps panels once storage read permission is held;
 * permission results return through onPermissionGranted with codes 13 and 1. The static flags
 * AudioCreatorService.ready and cancelled are shared with the service and the cancel dialog
 * actions.
 */
package com.pellania.audioextractor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.audioextractor.handlers.AudioCreatorReceiver;
import app.audioextractor.handlers.CreatingAudioCallbacks;
import app.audioextractor.handlers.DrawerFragment;
import app.audioextractor.handlers.StartCreationCoroutine;
import app.dialog.DialogRunnable;
import app.dialog.MyAlertDialog;
import app.media.AudioFileUri;
import app.media.ClickDispatcher;
import app.media.ViewUtilsKt;

import appbar.AppBar;

import broadcast.BroadcastManager;

import com.pellania.audioextractor.AudioCreatorService;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;

import common.CommonUtils;

import coroutines.DispatcherProvider;

import creation.CreationParams;

import databinding.FrCreatingAudioBinding;

import lifecycle.LifecycleScopes;

import text.TextHelper;

import java.util.ArrayList;

public final class CreatingAudioFragment extends DrawerFragment {

    /**
     * Reset to -1 each time a new creation is started in onViewCreated.
     */
    public int selectedIndex = -1;

    /**
     * Built in onCreateView and set to null in onDestroyView, so it is only usable while the view
     * exists; refreshCreatingPanel and onViewCreated both rely on it.
     */
    public FrCreatingAudioBinding binding;

    /**
     * Null means nothing is registered; onViewCreated registers only when it is null and
     * unregisterReceiver sets it back to null, so at most one registration exists at a time.
     */
    public AudioCreatorReceiver receiver;

    /**
     * Undoes the registration made in onViewCreated: it removes the receiver's records from the
     * manager's receivers map, marks each record dead, then for every action of every record
     * removes this receiver's entries from that action's list. A null receiver makes the call do
     * nothing, so calling it twice is harmless.
     */
    public static final void unregisterReceiver(CreatingAudioFragment fragment) {
        if (fragment.receiver != null) {
            final BroadcastManager instance = BroadcastManager.getInstance(fragment.getMainActivity().getApplicationContext());
            final AudioCreatorReceiver receiver = fragment.receiver;
            // Drop every record of this receiver from the local broadcast manager
            synchronized (instance.receivers) {
                final ArrayList<BroadcastManager.ReceiverRecord> records = instance.receivers.remove(receiver);
                if (records != null) {
                    // Indices run from the end so removing an entry does not shift the entries
                    // still to be visited.
                    for (int i = records.size() - 1; i >= 0; i--) {
                        final BroadcastManager.ReceiverRecord record = records.get(i);
                        record.dead = true;
                        for (int j = 0; j < record.filter.countActions(); j++) {
                            final String action = record.filter.getAction(j);
                            final ArrayList<BroadcastManager.ReceiverRecord> entries = instance.actions.get(action);
                            if (entries != null) {
                                for (int k = entries.size() - 1; k >= 0; k--) {
                                    final BroadcastManager.ReceiverRecord entry = entries.get(k);
                                    if (entry.receiver == receiver) {
                                        entry.dead = true;
                                        entries.remove(k);
                                    }
                                }
                                // An action left with no receivers is removed from the map
                                // entirely rather than kept with an empty list.
                                if (entries.size() <= 0) {
                                    instance.actions.remove(action);
                                }
                            }
                        }
                    }
                }
            }
            // Clearing the field lets the next onViewCreated register a fresh receiver.
            fragment.receiver = null;
        }
    }

    /**
     * When true, the next onResume navigates to the main screen instead of trying to load an
     * interstitial; nothing here clears it.
     */
    public boolean returnToMain;

    @Override
    public final void updateContextualMenu(final int id, final Bundle bundle) {
        super.updateContextualMenu(id, bundle);
        if (R.id.destination_my_audios != id) {
            return;
        }
        try {
            boolean hasAccess = false;
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                this.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
            } else {
                hasAccess = true;
            }
            if (hasAccess) {
                NavController navController = NavHostFragment.findNavController(this);
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("goBackToRoot", true);
                navController.navigate(R.id.action_creating_to_my_audios, bundle2, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onRefresh() {
        if (ViewUtilsKt.getBooleanPref(this.getMainActivity(), "rendering", false)) {
            this.showCancelDialog();
        }
    }

    @Override
    public final void onPermissionGranted(final int requestCode) {
        switch (requestCode) {
            case 13: {
                this.refreshCreatingPanel();
                break;
            }
            case 1: {
                updateContextualMenu(R.id.destination_my_audios, null);
                break;
            }
        }
    }

    @Override
    public final void handleIntent(final Intent intent) {
        Context context;
        context = this.getMainActivity();
        // The short toast sits at the top, and the dp64 offset moves
        // the toast below the top edge. The intent itself is ignored while this screen is shown.
        Toast message = Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT);
        message.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp64));
        message.show();
    }

    /**
     * Stores the uri in MainActivity's static field, where refreshCreatingPanel and later calls of
     * onViewCreated read it, then switches the screen to its completed state.
     */
    public final void onAudioSelected(final Uri uri) {
        MainActivity.createdAudioUri = uri;
        MainActivity activity = this.getMainActivity();
        DrawerLayout drawer = activity.drawer;
        // The drawer is locked closed, and the up arrow is turned off, so the user leaves
        // through the panel buttons.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        AppBar appBar = activity.getAppBar();
        if (appBar != null) {
            appBar.setHomeAsUpEnabled(false);
        }
        this.refreshCreatingPanel();
    }

    /**
     * Sets AudioCreatorService.cancelled to true before the dialog appears; each of the three
     * actions (yes, no, dismiss) sets it back to false, and only yes calls the native cancel. The
     * dialog is posted through runOnUiThread, so this method can be called from any thread.
     */
    public final void showCancelDialog() {
        AudioCreatorService.cancelled = true;
        final Activity activity = this.getMainActivity();
        final String message = this.getString(R.string.cancel_audio_creation);
        final String yes = this.getString(R.string.yes);
        final String no = this.getString(R.string.no);
        final CancelYesAction yesAction = CancelYesAction.INSTANCE;
        final CancelNoAction noAction = CancelNoAction.INSTANCE;
        final CancelDismissAction dismissAction = CancelDismissAction.INSTANCE;
        final MyAlertDialog myAlertDialog = new MyAlertDialog();
        myAlertDialog.setCancelable(true);
        myAlertDialog.title = "";
        myAlertDialog.message = message;
        myAlertDialog.okText = yes;
        myAlertDialog.cancelText = no;
        myAlertDialog.onConfirm = yesAction;
        myAlertDialog.onCancel = noAction;
        myAlertDialog.onDismissed = dismissAction;
        activity.runOnUiThread(new DialogRunnable(myAlertDialog, activity, 6));
    }

    /**
     * Without read permission it requests it with code 13 and hides the creating panel, and
     * onPermissionGranted calls this method again later. With permission it resolves
     * MainActivity.createdAudioUri to a file: if one is found it styles the play button by
     * extension and swaps the creating panel for the completed panel, otherwise it clears the
     * "cau" preference and goes to my-audios.
     */
    public final void refreshCreatingPanel() {
        boolean hasAccess = false;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            this.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 13);
        } else {
            hasAccess = true;
        }
        if (hasAccess) {
            final MainActivity activity = this.getMainActivity();
            final AudioFileUri audioFileUri = activity.songFromUri(MainActivity.createdAudioUri);
            if (audioFileUri != null) {
                // Any path not ending in "mp3" is treated as m4a; for example "/a/song.mp3" gives
                // mp3 and "/a/song.wav" gives m4a.
                final String ext = TextHelper.endsWith(audioFileUri.filePath, "mp3") ? "mp3" : "m4a";
                this.binding.extension.setText(ext);
                if ("mp3".equals(ext)) {
                    this.binding.butPlayAudio.setBackgroundResource(R.drawable.selector_mp3_bg);
                } else {
                    this.binding.butPlayAudio.setBackgroundResource(R.drawable.selector_m4a_bg);
                }
                final LinearLayout creatingPanel = this.binding.creatingPanel;
                ViewUtilsKt.hideView(creatingPanel);
                final LinearLayout completedPanel = this.binding.completedPanel;
                ViewUtilsKt.showView(completedPanel);
            } else {
                // With no file for the stored uri, the "cau" preference is cleared and the user is
                // sent on to my-audios, which makes its own permission check.
                ViewUtilsKt.putStringPref(this.getMainActivity(), "cau", null);
                this.updateContextualMenu(R.id.destination_my_audios, null);
            }
        } else {
            final LinearLayout creatingPanel = this.binding.creatingPanel;
            ViewUtilsKt.hideView(creatingPanel);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fr_creating_audio, viewGroup, false);
        int missingId = R.id.bar;
        final ProgressBar progressBar = (ProgressBar)CommonUtils.findChildViewById(inflate, missingId);
        if (progressBar != null) {
            missingId = R.id.but_continue;
            final Button button = (Button)CommonUtils.findChildViewById(inflate, missingId);
            if (button != null) {
                missingId = R.id.but_play_audio;
                final ImageButton imageButton = (ImageButton)CommonUtils.findChildViewById(inflate, missingId);
                if (imageButton != null) {
                    missingId = R.id.but_play_audio_2;
                    final ImageButton imageButton2 = (ImageButton)CommonUtils.findChildViewById(inflate, missingId);
                    if (imageButton2 != null) {
                        missingId = R.id.but_share_audio;
                        final ImageButton imageButton3 = (ImageButton)CommonUtils.findChildViewById(inflate, missingId);
                        if (imageButton3 != null) {
                            missingId = R.id.cancel_creation;
                            final Button button2 = (Button)CommonUtils.findChildViewById(inflate, missingId);
                            if (button2 != null) {
                                missingId = R.id.completed_panel;
                                final LinearLayout linearLayout = (LinearLayout)CommonUtils.findChildViewById(inflate, missingId);
                                if (linearLayout != null) {
                                    missingId = R.id.creating_panel;
                                    final LinearLayout linearLayout2 = (LinearLayout)CommonUtils.findChildViewById(inflate, missingId);
                                    if (linearLayout2 != null) {
                                        missingId = R.id.extension;
                                        final TextView textView = (TextView)CommonUtils.findChildViewById(inflate, missingId);
                                        if (textView != null) {
                                            missingId = R.id.left_text;
                                            final TextView textView2 = (TextView)CommonUtils.findChildViewById(inflate, missingId);
                                            if (textView2 != null) {
                                                final ScrollView scrollView = (ScrollView)inflate;
                                                missingId = R.id.right_text;
                                                final TextView textView3 = (TextView)CommonUtils.findChildViewById(inflate, missingId);
                                                if (textView3 != null) {
                                                    missingId = R.id.top_text;
                                                    if ((TextView)CommonUtils.findChildViewById(inflate, missingId) != null) {
                                                        this.binding = new FrCreatingAudioBinding(progressBar, button, imageButton, imageButton2, imageButton3, button2, linearLayout, linearLayout2, textView, textView2, scrollView, textView3);
                                                        return scrollView;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        final String resourceName = inflate.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onPause() {
        // This screen sets AudioCreatorService.ready to false on pause and to true on resume, so
        // the flag follows whether it is in the foreground.
        super.onPause();
        AudioCreatorService.ready = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AudioCreatorService.ready = true;
        // A pending returnToMain takes priority over the interstitial.
        if (this.returnToMain) {
            this.getMainActivity().navigateToMain();
        } else {
            this.getMainActivity().maybeLoadInterstitial();
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.binding.bar.setMax(100);
        final ClickDispatcher onClickListener = new ClickDispatcher(this, 4);
        this.binding.butPlayAudio.setOnClickListener(onClickListener);
        this.binding.butPlayAudio2.setOnClickListener(onClickListener);
        this.binding.butShareAudio.setOnClickListener(onClickListener);
        this.binding.cancelCreation.setOnClickListener(onClickListener);
        this.binding.butContinue.setOnClickListener(onClickListener);
        this.getMainActivity().setTitle(CreationParams.audioTitle);
        if (MainActivity.createdAudioUri != null) {
            this.onAudioSelected(MainActivity.createdAudioUri);
            // A uri whose string form is empty hides the play and share buttons, while continue
            // and the second play button stay visible.
            if (String.valueOf(MainActivity.createdAudioUri).length() == 0) {
                final ImageButton butPlayAudio = this.binding.butPlayAudio;
                ViewUtilsKt.hideView(butPlayAudio);
                final ImageButton butShareAudio = this.binding.butShareAudio;
                ViewUtilsKt.hideView(butShareAudio);
            }
        } else {
            // The settings go to the coroutine in this order: source path, title, output format,
            // then the activity's extraction option as text.
            final ArrayList<String> audioSettings = new ArrayList<>();
            audioSettings.add(CreationParams.sourcePath);
            audioSettings.add(CreationParams.audioTitle);
            audioSettings.add(CreationParams.outputFormat);
            audioSettings.add(String.valueOf(this.getMainActivity().extractionOption));
            this.selectedIndex = -1;
            final CreatingAudioCallbacks creatingAudioCallbacks = new CreatingAudioCallbacks(this);
            // The null check keeps a recreated view from adding a second record for the same
            // receiver before unregisterReceiver has run.
            if (this.receiver == null) {
                this.receiver = new AudioCreatorReceiver(this, creatingAudioCallbacks);
                final BroadcastManager instance = BroadcastManager.getInstance(this.getMainActivity().getApplicationContext());
                final AudioCreatorReceiver receiver = this.receiver;
                final IntentFilter filter = new IntentFilter("afc");
                // Register the receiver with the local broadcast manager for every action of the filter
                synchronized (instance.receivers) {
                    final BroadcastManager.ReceiverRecord record = new BroadcastManager.ReceiverRecord(filter, receiver);
                    // One receiver can own several records, and each record is also listed under
                    // every action of its filter, here only "afc". unregisterReceiver walks both
                    // maps to remove them.
                    ArrayList<BroadcastManager.ReceiverRecord> records = instance.receivers.get(receiver);
                    if (records == null) {
                        records = new ArrayList<>(1);
                        instance.receivers.put(receiver, records);
                    }
                    records.add(record);
                    for (int i = 0; i < filter.countActions(); i++) {
                        final String action = filter.getAction(i);
                        ArrayList<BroadcastManager.ReceiverRecord> entries = instance.actions.get(action);
                        if (entries == null) {
                            entries = new ArrayList<>(1);
                            instance.actions.put(action, entries);
                        }
                        entries.add(record);
                    }
                }
            }
            // Creation runs in this fragment's lifecycle scope on DispatcherProvider.dispatcher,
            // so the coroutine is bound to the fragment's lifecycle.
            CommonUtils.launch(LifecycleScopes.getLifecycleScope(this), DispatcherProvider.dispatcher, new StartCreationCoroutine(this, audioSettings, null), 2);
        }
    }
}
