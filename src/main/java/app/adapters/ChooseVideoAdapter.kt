/*
 * Shows a list of VideoItem rows in a RecyclerView. The rows are held by an AsyncListDiffer that
 * compares old and new lists with VideoDiffCallback. onCreateViewHolder inflates each row once and
 * attaches click listeners to the more button and the card. onBindViewHolder fills the text fields
 * and loads a center-cropped thumbnail with Glide from the video's media uri. positionOf and
 * isValidPosition turn a clicked view into a layout position and check it against the size of the
 * differ's current list.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.functions.ItemCallback
import app.media.VideoItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.ChooseVideoFragment
import app.media.ClickDispatcher

class ChooseVideoAdapter(
    private val fragment: ChooseVideoFragment,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<ChooseVideoAdapter.VideoViewHolder>() {

    @JvmField var onItemClick: ((Int) -> Unit)? = null
    @JvmField var onItemViewClick: ((View, Int) -> Unit)? = null
    @JvmField var onItemLongClick: ItemCallback<Int, Unit>? = null

    /**
     * Throws if recyclerView.findContainingViewHolder returns null for the view.
     */
    fun positionOf(view: View) = recyclerView.findContainingViewHolder(view)!!.layoutPosition
    /**
     * The valid range is 0 until the current list size, so -1 (RecyclerView.NO_POSITION) and
     * anything past the end give false; for example, with 3 items, positions 0 to 2 pass and 3
     * fails.
     */
    fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < differ.currentList.size
    }

    /**
     * One ClickDispatcher, built with this adapter and 1, is shared by the more button and the
     * card of every row created in onCreateViewHolder.
     */
    private val clickListener = ClickDispatcher(this, 1)

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.video_title)!!
        val sizeView: TextView = itemView.findViewById(R.id.video_size)!!
        val durationView: TextView = itemView.findViewById(R.id.video_duration)!!
        val albumView: TextView = itemView.findViewById(R.id.video_album)!!
        val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnail)!!
    }

    /**
     * getItemCount and onBindViewHolder both read differ.currentList, so the rows reflect whatever
     * list the differ last applied.
     */
    val differ = AsyncListDiffer(this, VideoDiffCallback())

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Any exception while binding, such as an index past the list end, is printed and the row
     * keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        try {
            val video = differ.currentList[position]

            holder.titleView.text = video.name
            holder.sizeView.text = video.size
            holder.durationView.text = video.duration
            holder.albumView.text = video.album
            // Thumbnail request for the video's media uri
            val requestManager = Glide.with(fragment)
            val request = requestManager.asDrawable().load(video.getMediaUri())
            val thumbnailRequest = request.centerCrop()
            val thumbnailOptions = DrawableTransitionOptions()
            // The thumbnail fades in over 300 ms.
            thumbnailOptions.crossFade(300)
            thumbnailRequest.transition(thumbnailOptions)
            // Glide cancels any earlier load aimed at the same ImageView, so a recycled row does
            // not end up with the previous video's image.
            thumbnailRequest.into(holder.thumbnailView)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The parent is passed so the layout params from the XML apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        val view = inflater.inflate(R.layout.item_eligible_videos, parent, false)

        // Listeners are attached once per created view, not on every bind, and the !! makes
        // creation fail at once if the layout lacks these ids.
        view.findViewById<ImageButton>(R.id.video_show_more)!!
            .setOnClickListener(clickListener)
        view.findViewById<CardView>(R.id.row_play_video)!!
            .apply {
                setOnClickListener(clickListener)
                setOnLongClickListener(ItemLongClickListener(this@ChooseVideoAdapter))
            }
        return VideoViewHolder(view)
    }


    class VideoDiffCallback : DiffUtil.ItemCallback<VideoItem>() {
        override fun areItemsTheSame(old: VideoItem, new: VideoItem): Boolean {
            // Items are matched by name alone, so two videos with the same name count as the same
            // item.
            return old.name == new.name
        }

        override fun areContentsTheSame(old: VideoItem, new: VideoItem): Boolean {
            // Only old.mediaId is checked against -1: old id 42 vs new id 42 counts as unchanged
            // even if the paths differ, and with old id -1 the paths decide.
            if (old.mediaId != -1L) {
                return old.mediaId == new.mediaId
            }
            return old.path == new.path
        }
    }

}
