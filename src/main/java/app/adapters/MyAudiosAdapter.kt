/*
 * Lists AudioFileUri rows in a RecyclerView and supports a selection mode, in which each row shows
 * a checkbox that mirrors the item's selected flag. Rows come from a private AsyncListDiffer that
 * is fed through submitList and compared by AudioDiffCallback. A ListChangedCallback registered at
 * construction receives the differ's list updates. onCreateViewHolder gives each row a
 * DispatchClickListener and an AdapterLongClickListener. getPositionOrNull and findItemRoot map a
 * clicked view to a list position or to its row root. selectionMode is read only at bind time, so
 * changing it takes effect after rows are rebound, as setAllChecked does.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.media.AudioFileUri
import app.media.hideView
import app.media.setViewVisible
import app.media.showView
import com.pellania.audioextractor.R
import app.functions.BiCallback
import app.functions.Callback
import app.functions.ItemCallback

class MyAudiosAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<MyAudiosAdapter.AudioViewHolder>() {

    /**
     * These start null; in this class only onSelectionChanged is invoked, by setAllChecked.
     */
    @JvmField var onSelectionChanged: Callback? = null
    @JvmField var onItemClick: ItemCallback<Int, Unit>? = null
    @JvmField var onItemLongClick: BiCallback<View, Int>? = null
    @JvmField var onCheckChanged: ItemCallback<Int, Unit>? = null
    @JvmField var onAllSelected: Callback? = null
    /**
     * Read only in onBindViewHolder, so flipping it changes nothing on screen until rows are
     * rebound.
     */
    @JvmField var selectionMode = false

    /**
     * The items are the differ's own objects, so setting selected on them changes what the next
     * bind shows.
     */
    val currentList: List<AudioFileUri> get() = differ.currentList
    /**
     * AsyncListDiffer computes the diff off the main thread, so currentList changes only after the
     * diff is applied, not when this returns.
     */
    fun submitList(list: List<AudioFileUri>) = differ.submitList(list)
    /**
     * selected serves as the checked flag. Every row is rebound and onSelectionChanged fires once,
     * even for an empty list.
     */
    fun setAllChecked(value: Boolean) {
        currentList.forEach { it.selected = value }
        // An explicit rebind is needed because AudioDiffCallback never compares selected, so a
        // diff would not refresh these rows.
        notifyItemRangeChanged(0, currentList.size)
        onSelectionChanged?.invoke()
    }

    /**
     * Returns null for positions outside the current list, such as -1. Throws if
     * recyclerView.findContainingViewHolder returns null.
     */
    fun getPositionOrNull(view: View): Int? {
        val position = recyclerView.findContainingViewHolder(view)!!.layoutPosition
        // For example, with 5 items, position 4 is returned and 5 gives null.
        return if (position >= 0 && position < currentList.size) position else null
    }

    fun findItemRoot(view: View): View {
        // A view other than the root yields its immediate parent, one level up only, and the cast
        // throws if that parent is not a View.
        return if (view.id != R.id.root) view.parent as View
        else view
    }

    /**
     * Declared before the init block because Kotlin runs initializers in textual order; placed
     * after it, differ would still be null when addListListener is called.
     */
    private val differ = AsyncListDiffer(this, AudioDiffCallback())

    init {
        // ListChangedCallback is given this adapter and gets every list the differ applies.
        differ.addListListener(ListChangedCallback(this))
    }

    inner class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.audio_title)!!
        val extensionView: TextView = itemView.findViewById(R.id.row_extension)!!
        val circleBgView: View = itemView.findViewById(R.id.circle_bg)!!
        val checkBox: CheckBox = itemView.findViewById(R.id.left_checkbox)!!
        val musicIconView: ImageView = itemView.findViewById(R.id.row_music_symbol)!!
        val moreButton: ImageButton = itemView.findViewById(R.id.show_more)!!
        val bgLayerView: View = itemView.findViewById(R.id.bg_layer)!!
        val rootView: ConstraintLayout = itemView.findViewById(R.id.root)!!

    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        try {
            // Any exception while binding, such as an out-of-range position, is printed and the
            // row keeps its previous contents.
            val audio = differ.currentList[position]

            holder.titleView.text = audio.title
            // In selection mode the checkbox replaces the icon and the more button, and
            // bgLayerView and the checkbox both mirror selected.
            if (selectionMode) {
                hideView(holder.musicIconView)
                hideView(holder.moreButton)
                showView(holder.checkBox)

                setViewVisible(holder.bgLayerView, audio.selected)
                holder.checkBox.isChecked = audio.selected
                // The circle background is cleared here, so outside selection mode it must be set
                // again on every bind, as the else branch does.
                holder.circleBgView.background = null

                // Only two labels exist: "mp3" when audio.artist is "mp3", and "m4a"
                // for everything else.
                if (audio.artist == "mp3") {
                    holder.extensionView.text = "mp3"
                } else {
                    holder.extensionView.text = "m4a"
                }
            } else {
                showView(holder.musicIconView)
                showView(holder.moreButton)
                hideView(holder.checkBox)
                hideView(holder.bgLayerView)

                if (audio.artist == "mp3") {
                    // The circle background depends on the format label, since selection mode
                    // cleared it earlier.
                    holder.circleBgView.setBackgroundResource(R.drawable.selector_mp3_bg)
                    holder.extensionView.text = "mp3"

                } else {
                    holder.circleBgView.setBackgroundResource(R.drawable.selector_m4a_bg)
                    holder.extensionView.text = "m4a"
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_my_audios, parent, false)

        // A new DispatchClickListener, built with this adapter and 0, is created per row and
        // shared by that row's more button, root and circle.
        val clickDispatcher = DispatchClickListener(this, 0)
        val holder = AudioViewHolder(view).apply {
            moreButton.setOnClickListener(clickDispatcher)
            rootView.setOnClickListener(clickDispatcher)
            circleBgView.setOnClickListener(clickDispatcher)
            // Long press is attached to the root only, not to the more button or the circle.
            rootView.setOnLongClickListener(AdapterLongClickListener(this@MyAudiosAdapter))
        }

        return holder
    }


    class AudioDiffCallback : DiffUtil.ItemCallback<AudioFileUri>() {
        override fun areItemsTheSame(old: AudioFileUri, new: AudioFileUri): Boolean {
            // Items are matched by title alone, so two files with the same title count as the same
            // item.
            return old.title == new.title
        }

        override fun areContentsTheSame(old: AudioFileUri, new: AudioFileUri): Boolean {
            // Only old.mediaId is checked against -1: matching non-negative ids count as unchanged
            // regardless of path, while an old id of -1 falls back to comparing file paths.
            if (old.mediaId != -1L) {
                return old.mediaId == new.mediaId
            }
            return old.filePath == new.filePath
        }
    }

}
