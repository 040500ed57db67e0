package media

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.media.ViewUtilsKt

// Helpers under the names some files import from this package; each is ViewUtilsKt's.

fun putBooleanPreference(context: Context, key: String, value: Boolean) = ViewUtilsKt.putBooleanPref(context, key, value)

fun showConfirmationDialogRes(activity: FragmentActivity, messageId: Int, onYes: () -> Unit) =
    ViewUtilsKt.showConfirmationRes(activity, messageId, onYes)
