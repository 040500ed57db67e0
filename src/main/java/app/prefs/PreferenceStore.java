package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    /** The app's default shared preferences, the file the framework names "<package>_preferences". */
    public static SharedPreferences getDefault(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
