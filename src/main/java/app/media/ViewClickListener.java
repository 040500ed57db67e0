/*
 * One click listener whose integer kind selects how a click on the captured target is handled.
 * Kind 0 hides the activity's contextual menu. Kind 1 routes an alert dialog's cancel and ok
 * buttons. Kind 2 opens a policy web page in the user's language. Any other kind asks a
 * MainFragment to dismiss its slider view. Each branch casts the target without a check, so the
 * target and kind must be paired correctly.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog.MyAlertDialog;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.HelpFragment;
import com.pellania.audioextractor.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(Object o, int i) {
        kind = i;
        target = o;
    }

    // kind selects which captured target handles the click
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                final MainActivity activity = (MainActivity) target;
                activity.hideContextualMenu();
                break;
            case 1:
                final MyAlertDialog dialog = (MyAlertDialog) target;
                Intrinsics.checkNotNullParameter(v, "v");
                int vId = v.getId();
                // The dialog is dismissed before its callback runs, and a null callback is simply
                // skipped. Clicks on other views in the dialog do nothing.
                if (vId == R.id.cancel) {
                    dialog.dismiss();
                    Function0<Unit> onCancel = dialog.onCancel;
                    if (onCancel != null) {
                        onCancel.invoke();
                    }
                } else if (vId == R.id.ok) {
                    dialog.dismiss();
                    Function0<Unit> onConfirm = dialog.onConfirm;
                    if (onConfirm != null) {
                        onConfirm.invoke();
                    }
                }
                break;
            case 2:
                final HelpFragment fragment = (HelpFragment) target;
                // The locale's language code, such as en, is appended as the value of the hl query
                // parameter.
                String language = AudioUtils.INSTANCE.getLocale(fragment.getMainActivity()).getLanguage();
                Context context = fragment.getMainActivity();
                String url = "https://www.policies-host.example/policies/audio_extractor.php?hl=".concat(language);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // viewing the URL.
                context.startActivity(intent);
                break;
            default:
                final MainFragment fragment2 = (MainFragment) target;
                Intrinsics.checkNotNullParameter(v, "view");
                // The clicked view is passed on, so the fragment receives the exact view that was
                // tapped.
                fragment2.dismissSliderView(v);
                break;
        }
    }
}
