/*
 * Returns false every time it is invoked.
 */
package com.pellania.audioextractor

object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
