/*
 * A two-argument Kotlin function that receives a title and an extension, checks that both are
 * non-null, and asks the activity to save the captured entry under that title through
 * saveSongWithPermission.
 */
package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RenameSongAction extends Lambda implements Function2 {

    public final MainActivity activity;
    public final AudioFileUri entry;

    public RenameSongAction(MainActivity activity, AudioFileUri entry) {
        super(2);
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final Object invoke(Object name, Object ext) {
        // The casts throw ClassCastException for non-String arguments. Null arguments pass the
        // casts and then fail the checks below.
        String title = (String) name;
        String extension = (String) ext;
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(extension, "<anonymous parameter 1>");
        activity.saveSongWithPermission(title, entry);
        return Unit.INSTANCE;
    }

}
