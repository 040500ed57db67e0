/*
 * Function object that removes a view from its parent when invoked, and does nothing when the
 * parent is null or not a ViewGroup.
 */
package com.pellania.audioextractor.fragments

import android.view.View
import android.view.ViewGroup

class RemoveViewFromParent(private val view: View) : () -> Unit {
    override fun invoke() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
