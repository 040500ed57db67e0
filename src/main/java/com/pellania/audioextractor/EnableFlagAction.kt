/*
 * When invoked, sets VideoLoader.cancelled to true.
 */
package com.pellania.audioextractor

import app.media.VideoLoader

object EnableFlagAction : () -> Unit {
    override fun invoke() {
        VideoLoader.cancelled = true
    }
}
