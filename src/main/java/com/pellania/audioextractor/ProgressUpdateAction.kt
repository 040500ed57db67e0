/*
 * Forwards each progress value to the activity view model's counter through postValue.
 */
package com.pellania.audioextractor

class ProgressUpdateAction(private val mainActivity: MainActivity) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        mainActivity.viewModel.counter.postValue(progress)
    }
}
