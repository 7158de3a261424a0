/*
 * The list of the Games screen: a day's matches under league headers, the day's tables (event
 * banners), or a message. A match row shows its match in the screen's detail panel when it takes
 * focus, and a click plays the first channel that airs it (else shows the detail).
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.GameViewHolder
import com.bumptech.glide.Glide
import com.cyrifen.pandap2p.R
import com.cyrifen.pandap2p.model.GameBanner
import com.nordadex.tv.GamesActivity
import com.nordadex.tv.model.Match

/**
 * Rows of the Games list; being sealed, the when blocks below must cover all four kinds, so a new
 * kind has to be handled in both getItemViewType and onBindViewHolder.
 */
sealed interface ListItem
data class BannerItem(val banner: GameBanner) : ListItem
data class LeagueHeaderItem(val name: String, val logo: String, val count: Int) : ListItem
data class MatchItem(val match: Match) : ListItem
data class MessageItem(val text: String) : ListItem

class GamesAdapter(private val activity: GamesActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<ListItem> = emptyList()

    override fun getItemCount(): Int = items.size

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate viewType
     * directly with no extra mapping.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is BannerItem -> R.layout.item_nordadex_game
        is LeagueHeaderItem -> R.layout.item_nordadex_league
        is MatchItem -> R.layout.item_nordadex_match
        is MessageItem -> R.layout.item_nordadex_message
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Only the banner layout gets a GameViewHolder with its title and image views; the other
        // kinds use a bare holder and look up their views by id on each bind.
        return if (viewType == R.layout.item_nordadex_game) GameViewHolder(view) else object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is BannerItem -> {
                // Holds because onCreateViewHolder builds a GameViewHolder for exactly the banner
                // view type.
                holder as GameViewHolder
                holder.title.text = item.banner.title
                Glide.with(holder.image).load(item.banner.image).fitCenter().into(holder.image)
            }
            is LeagueHeaderItem -> {
                text(view, R.id.tvLeagueName, item.name)
                text(view, R.id.tvLeagueCount, if (item.count == 1) "1 jogo" else "${item.count} jogos")
                val logo = view.findViewById<ImageView>(R.id.ivLeagueLogo)
                // Set on every bind, so a recycled row that showed a logo hides it when the league
                // has a blank one.
                logo.visibility = if (item.logo.isBlank()) View.GONE else View.VISIBLE
                if (item.logo.isNotBlank()) Glide.with(logo).load(item.logo).into(logo)
            }
            is MatchItem -> {
                val m = item.match
                text(view, R.id.tvMatchTime, m.timeText())
                text(view, R.id.tvMatchHome, m.home.name)
                // Without a score the row reads like "Panda FC x Bambu EC"; with one, the score
                // shows as "2  -  1", with two spaces on each side of the dash.
                text(view, R.id.tvMatchScore, if (m.hasScore) "${m.home.score}  -  ${m.away.score}" else "x")
                text(view, R.id.tvMatchAway, m.away.name)
                // Scheduled matches get an empty status, which also clears the text a recycled row
                // kept from a live or finished match.
                text(view, R.id.tvMatchStatus, if (m.isLive || m.isOver) m.statusText() else "")
                // Both listeners capture m, and each bind replaces them, so a recycled row never
                // acts on its previous match.
                view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) activity.showDetail(m, dayOf(m)) }
                view.setOnClickListener {
                    // The first pair's channel is played; with no pair the click falls back to the
                    // same detail that focus shows.
                    val first = activity.watchChannels(m).firstOrNull()
                    if (first != null) activity.playChannel(first.first) else activity.showDetail(m, dayOf(m))
                }
            }
            is MessageItem -> text(view, R.id.tvGamesMessage, item.text)
        }
    }

    /**
     * The week day whose match list contains m, compared by equals; null when no day holds it, and
     * showDetail then receives null.
     */
    private fun dayOf(m: Match) = activity.week.days.firstOrNull { m in it.matches }

    private fun text(view: View, id: Int, value: String) {
        view.findViewById<TextView>(id).text = value
    }
}
