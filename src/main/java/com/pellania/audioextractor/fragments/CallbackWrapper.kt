/*
 * Wraps a no-argument lambda as a function object that runs it on each invoke.
 */
package com.pellania.audioextractor.fragments

class CallbackWrapper(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
