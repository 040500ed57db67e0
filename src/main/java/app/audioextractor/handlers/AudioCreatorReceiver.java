/*
 * Turns creation broadcasts into calls on an ExportCallback, but only while the fragment is still
 * attached to its activity. The integer extra "ap" picks the call: -3000 goes to onStart, -2000 to
 * onDone and -1000 to onFileReady, and any other value goes to onProgress as the progress count.
 * For the file-ready code, the "cau" extra is parsed into the Uri passed on when it is present,
 * and a missing extra gives a null Uri.
 */
package app.audioextractor.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.fragments.CreatingAudioFragment;

public final class AudioCreatorReceiver extends BroadcastReceiver {
    public final CreatingAudioFragment fragment;
    public final MainActivity.ExportCallback callback;

    public AudioCreatorReceiver(CreatingAudioFragment fragment, MainActivity.ExportCallback callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast that arrives after the fragment is detached is dropped, so the callback is
        // never run for a detached fragment.
        if (this.fragment.isAdded()) {
            // Negative codes report a state; any other value is the progress
            int status = bundle.getInt("ap", 0);
            switch (status) {
                case -3000:
                    this.callback.onStart();
                    break;
                case -2000:
                    this.callback.onDone();
                    break;
                case -1000:
                    String str = bundle.getString("cau", null);
                    Uri newUri;
                    if (str != null) {
                        newUri = Uri.parse(str);
                    } else {
                        newUri = null;
                    }

                    this.callback.onFileReady(newUri);
                    break;
                default:
                    this.callback.onProgress(status);
            }
        }

    }
}
