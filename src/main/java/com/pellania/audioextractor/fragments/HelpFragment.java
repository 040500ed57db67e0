/*
 * Help screen with an underlined privacy-policy link. onCreateView checks that both privacy_policy
 * and zoom_main_control exist, throws a NullPointerException naming the first one missing, and
 * keeps only the link and the root in the binding. Both an incoming intent and a refresh send the
 * user back to the main screen, and an intent is first stored on MainActivity.pendingIntent.
 */
package com.pellania.audioextractor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.media.ViewClickListener;
import app.audioextractor.handlers.DrawerFragment;

import com.pellania.audioextractor.R;

import common.CommonUtils;

import databinding.FrHelpBinding;

public final class HelpFragment extends DrawerFragment {

    /**
     * Usable only between onCreateView and onDestroyView, which sets it to null.
     */
    public FrHelpBinding binding;

    @Override
    public final void handleIntent(final Intent intent) {
        // The intent is stored on the activity before navigating, so it remains available there
        // after this screen is left.
        this.getMainActivity().pendingIntent = intent;
        this.getMainActivity().navigateToMain();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fr_help, viewGroup, false);
        // missingId is set before each lookup so the exception names whichever view is missing
        // first.
        int missingId = R.id.privacy_policy;
        final TextView textView = (TextView)CommonUtils.findChildViewById(inflate, R.id.privacy_policy);
        if (textView != null) {
            missingId = R.id.zoom_main_control;
            if ((TextView)CommonUtils.findChildViewById(inflate, R.id.zoom_main_control) != null) {
                final ScrollView root = (ScrollView)inflate;
                this.binding = new FrHelpBinding(root, textView);
                return root;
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
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final SpannableString spannableString = new SpannableString(this.getString(R.string.privacy_policy));
        // Spanning from 0 to the string's length underlines the whole translated label, whatever
        // its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        this.binding.privacyPolicy.setText(spannableString);
        // Taps on the link go to a ViewClickListener bound to this fragment.
        this.binding.privacyPolicy.setOnClickListener(new ViewClickListener(this, 2));
    }

    @Override
    public final void onRefresh() {
        this.getMainActivity().navigateToMain();
    }
}
