package app.media

import android.content.Context
import android.view.View

// ViewUtilsKt's helpers under the names the Kotlin files of this package call.

fun hideView(view: View) = ViewUtilsKt.hideView(view)

fun showView(view: View) = ViewUtilsKt.showView(view)

fun setViewVisible(view: View, visible: Boolean) = ViewUtilsKt.setShown(view, visible)

fun putStringPreference(context: Context, key: String, value: String?) = ViewUtilsKt.putStringPref(context, key, value)
