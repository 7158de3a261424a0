/*
 * Binds channels to rows from item_pitv_channel, filling each from its Channel and from the
 * programmeNow callback, and highlights the row whose id equals selectedId. channels and
 * selectedId are plain vars with no notify, so a caller that replaces them must refresh the
 * adapter itself. A click goes through ActionClickListener, and a long press calls
 * onFavoriteToggled.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionClickListener
import app.home.PosterLoader
import com.cyrifen.pandap2p.R
import com.cyrifen.pandap2p.model.Channel

/**
 * The guide's channel list: number, logo, name and the programme on now, ★ for favourites. A click
 * selects the channel (ActionClickListener); a long press toggles its favourite.
 */
class ChannelAdapter(
    onChannelSelected: (Channel) -> Unit,
    private val onFavoriteToggled: (Channel) -> Unit,
    private val programmeNow: (Channel) -> String,
) : RecyclerView.Adapter<ChannelViewHolder>() {
    /**
     * Public field, so code outside the adapter can read the selection callback; the constructor
     * parameter itself is not kept.
     */
    @JvmField val onChannelClick = onChannelSelected
    var channels: List<Channel> = emptyList()
    /**
     * Compared with channel.id on each bind; a new value only moves the highlight once the
     * affected rows are bound again.
     */
    var selectedId: String = ""

    override fun getItemCount() = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChannelViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_pitv_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        // Zero-padded to three digits: number 7 shows as "007" and 42 as "042", while 1234 keeps
        // all four digits.
        holder.number.text = "%03d".format(channel.number)
        holder.name.text = channel.name
        // Called on every bind, so the programme shown is only as current as the row's last bind.
        holder.epg.text = programmeNow(channel)
        holder.favorite.visibility = if (channel.isFavorite) View.VISIBLE else View.GONE
        holder.itemView.isSelected = channel.id == selectedId
        PosterLoader.loadPoster(holder.logo, channel.logoUrl) { }
        holder.itemView.setOnClickListener(ActionClickListener(this, channel, holder, 3))
        // Returning true consumes the long press, so the click listener does not also fire and
        // select the channel.
        holder.itemView.setOnLongClickListener { onFavoriteToggled(channel); true }
    }
}

class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val number: TextView = view.findViewById(R.id.tvChannelNumber)
    val logo: ImageView = view.findViewById(R.id.ivChannelLogo)
    val name: TextView = view.findViewById(R.id.tvChannelName)
    val epg: TextView = view.findViewById(R.id.tvChannelEpg)
    val favorite: TextView = view.findViewById(R.id.tvChannelFav)
}
