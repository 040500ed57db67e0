/*
 * Top-level and extension forwarders keep the editor's call sites on short names while ViewUtilsKt
 * does the work. They keep no state, and each expression-bodied one returns what its forwarded
 * call returns. The extension forms pass their receiver as the first argument. makeInvisible alone
 * sets visibility itself instead of forwarding.
 */
package core

import android.content.Context
import android.graphics.Point
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.media.ViewUtilsKt

// The view and preference helpers under the names the editor imports; each is ViewUtilsKt's.

fun hideView(view: View) = ViewUtilsKt.hideView(view)

fun showView(view: View) = ViewUtilsKt.showView(view)

/**
 * The flag passes straight to setShown.
 */
fun setViewVisible(view: View, visible: Boolean) = ViewUtilsKt.setShown(view, visible)

/**
 * Enabling and disabling here only undim or dim the view.
 */
fun enableView(view: View) = ViewUtilsKt.undim(view)

fun disableView(view: View) = ViewUtilsKt.dim(view)

fun fadeOut(view: View, callback: (() -> Unit)?) = ViewUtilsKt.fadeOut(view, callback)

/** Hides the view but keeps its place in the layout. */
fun makeInvisible(view: View) {
    view.visibility = View.INVISIBLE
}

fun MenuItem.showMenuItem() = ViewUtilsKt.showMenuItem(this)

fun MenuItem.setMenuItemEnabled(enabled: Boolean) = ViewUtilsKt.setMenuItemEnabled(this, enabled)

fun FragmentActivity.screenSize(): Point = ViewUtilsKt.getScreenSize(this)

fun Context.setPreference(key: String, value: Boolean) = ViewUtilsKt.putBooleanPref(this, key, value)

fun FragmentActivity.showConfirmationDialog(message: String, onYes: () -> Unit) =
    ViewUtilsKt.showConfirmation(this, message, onYes)

fun FragmentActivity.showConfirmationDialogRes(messageId: Int, onYes: () -> Unit) =
    ViewUtilsKt.showConfirmationRes(this, messageId, onYes)
