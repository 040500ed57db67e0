/*
 * Applies export events from the creation broadcasts to the creating-audio screen. A progress
 * event updates the percent label, the bar and the raw count. The start event shows the went-wrong
 * message. The file-ready event opens the produced audio, or moves to the my-audios destination
 * when the Uri is null. The done event finishes creation. Each event other than progress
 * unregisters the fragment's receiver.
 */
package app.audioextractor.handlers;

import android.net.Uri;
import android.widget.TextView;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.CreatingAudioFragment;

import databinding.FrCreatingAudioBinding;

import java.util.Locale;

public final class CreatingAudioCallbacks implements MainActivity.ExportCallback {
    public final CreatingAudioFragment fragment;

    public final void onProgress(int progress) {
        // Progress arrives in thousandths; the percentage is only redrawn when it changes
        int percent = progress / 10;
        CreatingAudioFragment creatingFragment = this.fragment;
        FrCreatingAudioBinding binding;
        if (percent != creatingFragment.selectedIndex) {
            creatingFragment.selectedIndex = percent;
            binding = creatingFragment.binding;
            TextView percentText = binding.leftText;
            percentText.setText(String.format(Locale.US, "%d%%", percent));
            binding = this.fragment.binding;
            binding.bar.setProgress(percent);
        }

        binding = this.fragment.binding;
        // The raw count is redrawn on every call, for example as "537/1000".
        binding.rightText.setText(String.format(Locale.US, "%d/%d", progress, 1000));
    }

    public final void onStart() {
        this.fragment.getMainActivity().showSorryWentWrong();
        CreatingAudioFragment.unregisterReceiver(this.fragment);
    }

    public final void onFileReady(Uri uri) {
        if (uri != null) {
            this.fragment.onAudioSelected(uri);
        } else {
            this.fragment.updateContextualMenu(R.id.destination_my_audios, null);
        }

        CreatingAudioFragment.unregisterReceiver(this.fragment);
    }

    public final void onDone() {
        CreatingAudioFragment.unregisterReceiver(this.fragment);
        this.fragment.getMainActivity().finishCreation();
    }

    public CreatingAudioCallbacks(CreatingAudioFragment fragment) {
        this.fragment = fragment;
    }
}
