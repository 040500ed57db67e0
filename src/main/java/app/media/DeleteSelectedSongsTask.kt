/*
 * Deletes the given songs on the IO dispatcher, then hides the wait indicator and either closes
 * the open search or shows a failure toast.
 */
package app.media

import com.pellania.audioextractor.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeleteSelectedSongsTask {
    suspend fun deleteSelectedSongs(
        activity: MainActivity,
        isSearch: Boolean,
        items: ArrayList<AudioFileUri>
    ) {
        val deletedCount = withContext(Dispatchers.IO) {
            AudioUtils.deleteSongs(activity, items)
        }
        activity.hidePleaseWait(false)
        // Any nonzero count counts as success; the search is closed only for a search list whose
        // fragment is still attached.
        if (deletedCount != 0) {
            if (isSearch) {
                if (activity.currentFragment != null && activity.currentFragment!!
                    .isAdded
                ) {
                    activity.currentFragment!!.onCloseSearch()
                }
            }
        } else {
            MainActivity.showOperationFailedToast(activity)
        }
    }
}
