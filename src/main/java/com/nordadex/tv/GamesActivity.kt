/*
 * Shows a week of football fixtures on a TV screen: a column of day buttons, a list of the chosen
 * day's matches with live games first and the rest grouped by league, and a detail panel for one
 * match listing channels that air it. onCreate wires views and repositories, draws any week that
 * games.get() returns, then starts a refresh. Every result goes through apply, which rebuilds the
 * day column and redraws the list unless the tables view is open. showDay and showTables share the
 * adapter and the dayIndex/tablesMode pair, so whichever ran last owns the list. Picking a channel
 * hands its chid to MainActivity and closes this screen.
 */
package com.nordadex.tv

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.GameLoader
import app.repo.BannerRepository
import app.repo.ChannelRepository
import app.repo.EpgRepository
import app.repo.load
import com.bumptech.glide.Glide
import com.cyrifen.pandap2p.MainActivity
import com.cyrifen.pandap2p.R
import com.cyrifen.pandap2p.model.Channel
import com.nordadex.tv.model.GamesWeek
import com.nordadex.tv.model.Match
import com.nordadex.tv.model.MatchDay
import data.GamesRepository
import data.WatchEntry
import data.WatchResolver
import kotlinx.coroutines.launch
import result.ApiClient
import session.Session
import ui.BannerItem
import ui.GamesAdapter
import ui.LeagueHeaderItem
import ui.ListItem
import ui.MatchItem
import ui.MessageItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GamesActivity : AppCompatActivity() {

    private lateinit var rv: RecyclerView
    private lateinit var tvTitle: TextView
    /**
     * Holds the week summary or a refresh/error message. load and apply write to it; showDetail
     * uses a local of the same name for its badge.
     */
    lateinit var tvStatus: TextView
    private lateinit var layoutDays: LinearLayout
    /**
     * The match detail panel. clearDetail sets it INVISIBLE rather than GONE, so the layout keeps
     * its space and the list does not shift.
     */
    private lateinit var detail: View

    lateinit var games: GamesRepository
    lateinit var banners: BannerRepository
    private lateinit var channels: ChannelRepository
    private lateinit var epg: EpgRepository

    /**
     * Its items list is replaced wholesale by showDay and showTables, each followed by
     * notifyDataSetChanged.
     */
    val adapter = GamesAdapter(this)
    /**
     * Assigned only in apply. showDay and load check isInitialized because the first week may
     * arrive only after a network load.
     */
    lateinit var week: GamesWeek

    /** Dia atualmente selecionado na lateral. */
    var dayIndex = 0

    /** "Tabelas do dia" foi aberto (sem dia selecionado na lateral). */
    var tablesMode = false

    private val dateFmt = SimpleDateFormat("EEE dd/MM", Locale("pt", "BR"))
    /**
     * A 24-hour clock in the device locale, used for kickoff times and channel schedule times.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Keyed by match id and filled lazily by watchChannels. Nothing here clears it, so each match
     * is resolved at most once per activity instance.
     */
    val watchCache = HashMap<String, List<Pair<Channel, WatchEntry>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge layout with the status and navigation bars hidden, for a full-screen TV
        // view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(
            window,
            window.decorView
        ).hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_nordadex_games)

        games = GamesRepository.get(this)
        banners = BannerRepository.get(this)
        val api = ApiClient(this)
        // Both loads start here, before any detail can be drawn, because watchChannels reads
        // channels and epg when a match is shown.
        channels = ChannelRepository(this, api) { Session.get(this).credentials() }.also { it.load() }
        epg = EpgRepository(this, api).also { it.load() }

        rv = findViewById(R.id.rvGames)
        tvTitle = findViewById(R.id.tvGamesTitle)
        tvStatus = findViewById(R.id.tvGamesStatus)
        layoutDays = findViewById(R.id.layoutDayTabs)
        detail = findViewById(R.id.layoutMatchDetail)

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The list is always swapped out in full, so change animations are turned off to avoid
        // them on every redraw.
        rv.itemAnimator = null

        findViewById<View>(R.id.btnGamesBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnGamesRefresh).setOnClickListener { load(force = true) }

        val btnTables = findViewById<TextView>(R.id.btnGamesTables)
        btnTables.setOnClickListener { showTables() }
        // The tables button appears only if there is at least one banner or the auth info's
        // service has a non-blank eventUrl.
        val hasTables = banners.banners.isNotEmpty() || banners.hasEventUrl()
        if (hasTables) btnTables.visibility = View.VISIBLE

        // The starting day comes from EXTRA_DAY, defaulting to 0. apply clamps an out-of-range
        // value.
        dayIndex = intent.getIntExtra(EXTRA_DAY, 0)
        // A week already held by the repository is drawn at once, so the screen is not empty while
        // the refresh runs.
        games.get()?.let { apply(it) }
        load(force = false)
    }

    private fun load(force: Boolean) {
        // Set before the coroutine starts. apply overwrites it on success. On failure with no week
        // yet, the error text replaces it; on failure with a week already shown, this text stays.
        tvStatus.text = "Atualizando…"
        lifecycleScope.launch {
            val result = games.load(force)
            if (result != null) {
                apply(result)
            } else if (!this@GamesActivity::week.isInitialized) {
                tvStatus.text = "Não foi possível carregar a agenda. Aperte ↻ atualizar."
            }
        }
    }

    fun apply(data: GamesWeek) {
        // Só leva o foco ao primeiro jogo se nem a lista nem a lateral de dias estiverem focadas.
        val userInRecycler = rv.hasFocus()
        week = data
        buildDays()
        // Clamps the index to the loaded days, e.g. dayIndex 9 with 7 days shows day 6. With zero
        // days the range is 0..0 and showDay returns early on the empty list.
        if (!tablesMode) showDay(dayIndex.coerceIn(0, (week.days.size - 1).coerceAtLeast(0)))

        val total = week.days.sumOf { it.matches.size }
        val live = week.days.sumOf { d -> d.matches.count { it.isLive } }
        tvStatus.text = buildString {
            append("$total jogos na semana")
            if (live > 0) append(" · $live ao vivo")
        }

        if (!userInRecycler && !tablesMode && !layoutDays.hasFocus()) {
            // The 150 ms delay lets the RecyclerView lay out the new items. Before layout,
            // findViewHolderForAdapterPosition finds no holder.
            rv.postDelayed({ focusFirstMatch() }, 150)
        }
    }

    // -----------------------------------------------------------------------
    // Lateral de dias
    // -----------------------------------------------------------------------

    private fun buildDays() {
        // Cleared so repeated apply calls do not duplicate buttons. Child i is day i, which the
        // selection loop in showDay relies on.
        layoutDays.removeAllViews()
        week.days.forEachIndexed { idx, day ->
            val total = day.matches.size
            val live = day.matches.count { it.isLive }
            val btn = TextView(this).apply {
                text = buildString {
                    // e.g. "Segunda-feira" becomes "Segunda".
                    append(day.label.replace("-feira", ""))
                    append("\n")
                    append(
                        when {
                            // e.g. 5 matches with 2 live gives "5 jogos · 2 ao vivo".
                            total == 0 -> "sem jogos"
                            live > 0 -> "$total jogos · $live ao vivo"
                            else -> "$total jogos"
                        }
                    )
                }
                textSize = 3.6f
                maxLines = 2
                isFocusable = true
                isClickable = true
                setTextColor(ContextCompat.getColorStateList(context, R.color.nf_text_on_focus))
                setBackgroundResource(R.drawable.bg_nf_nav_item)
                setPadding(dp(3f), dp(2f), dp(3f), dp(2f))
                isSelected = idx == dayIndex && !tablesMode
                // A click leaves tables mode and moves focus into the list. Focus alone only
                // previews the day, and is skipped in tables mode so moving through the column
                // does not close the tables view.
                setOnClickListener { tablesMode = false; showDay(idx); rv.postDelayed({ focusFirstMatch() }, 150) }
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus && !tablesMode && dayIndex != idx) showDay(idx)
                }
            }
            layoutDays.addView(btn, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(1f) })
        }
    }

    private fun showDay(idx: Int) {
        // Callers must pass an index within week.days. Button indexes match because buildDays
        // creates one button per day in order.
        if (!this::week.isInitialized || week.days.isEmpty()) return
        dayIndex = idx
        tablesMode = false
        for (i in 0 until layoutDays.childCount) {
            layoutDays.getChildAt(i).isSelected = i == idx
        }
        val day = week.days[idx]
        tvTitle.text = dayTitle(day)

        val items = mutableListOf<ListItem>()
        if (day.matches.isEmpty()) {
            items.add(MessageItem("Nenhum jogo dos campeonatos acompanhados neste dia."))
        } else {
            // Live matches get one header regardless of league, passed an empty logo. The rest are
            // grouped by league in first-appearance order, since groupBy keeps insertion order,
            // and each header takes the name and logo of its first match.
            val live = day.matches.filter { it.isLive }
            if (live.isNotEmpty()) {
                items.add(LeagueHeaderItem("🔴 Ao vivo agora", "", live.size))
                live.forEach { items.add(MatchItem(it)) }
            }
            day.matches.filter { !it.isLive }
                .groupBy { it.league }
                .forEach { (_, list) ->
                    val first = list.first()
                    items.add(LeagueHeaderItem(first.leagueName, first.leagueLogo, list.size))
                    list.forEach { items.add(MatchItem(it)) }
                }
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        // Scrolls to the top so a new day starts from its first row.
        rv.scrollToPosition(0)

        (day.matches.firstOrNull { it.isLive } ?: day.matches.firstOrNull())?.let {
            showDetail(it, day)
        } ?: clearDetail()
    }

    private fun showTables() {
        tablesMode = true
        // No day is highlighted while the tables view is open.
        for (i in 0 until layoutDays.childCount) layoutDays.getChildAt(i).isSelected = false
        tvTitle.text = "Tabelas do dia"
        val tabs = banners.banners
        adapter.items = if (tabs.isNotEmpty()) tabs.map { BannerItem(it) }
        else listOf(MessageItem("Nenhuma tabela publicada hoje."))
        adapter.notifyDataSetChanged()
        clearDetail()
        // The banner load runs after the list is drawn, in the lifecycle scope, so it stops with
        // the activity.
        lifecycleScope.launch { GameLoader.loadBanners(banners, false) }
    }

    // -----------------------------------------------------------------------
    // Detalhe
    // -----------------------------------------------------------------------

    fun showDetail(m: Match, day: MatchDay?) {
        // day may be null. Then the badge falls back to "AGENDADO" and the when-line holds only
        // the time.
        detail.visibility = View.VISIBLE

        val ivLogo = findViewById<ImageView>(R.id.ivDetailLeague)
        // A blank logo clears the image so the previous match's logo does not linger in the reused
        // view.
        if (m.leagueLogo.isNotBlank()) Glide.with(ivLogo).load(m.leagueLogo).into(ivLogo)
        else ivLogo.setImageDrawable(null)
        findViewById<TextView>(R.id.tvDetailLeague).text = m.leagueName
        findViewById<TextView>(R.id.tvDetailRound).text = m.round

        val ivHome = findViewById<ImageView>(R.id.ivDetailHome)
        val ivAway = findViewById<ImageView>(R.id.ivDetailAway)
        Glide.with(ivHome).load(m.home.logo).into(ivHome)
        Glide.with(ivAway).load(m.away.logo).into(ivAway)
        findViewById<TextView>(R.id.tvDetailHome).text = m.home.name
        findViewById<TextView>(R.id.tvDetailAway).text = m.away.name
        findViewById<TextView>(R.id.tvDetailHomeForm).text = formSpan(m.home.form)
        findViewById<TextView>(R.id.tvDetailAwayForm).text = formSpan(m.away.form)

        // Placar ou horário de início
        findViewById<TextView>(R.id.tvDetailScore).text = m.scoreOrTime()

        // Badge de status + horário completo
        val tvStatus = findViewById<TextView>(R.id.tvDetailStatus)
        // tvStatus here is the local detail badge, not the field holding the week summary.
        tvStatus.text = when {
            m.isLive -> "AO VIVO ${m.clock}"
            // A finished match shows its detail text in upper case, or ENCERRADO if that text is
            // blank. A scheduled one shows the day label in upper case.
            m.isOver -> m.detail.ifBlank { "ENCERRADO" }.uppercase()
            else -> day?.label?.uppercase()?.ifBlank { "AGENDADO" } ?: "AGENDADO"
        }
        tvStatus.setBackgroundResource(
            if (m.isLive) R.drawable.bg_nf_btn_red else R.drawable.bg_nf_badge
        )
        // With day null this builds " · 18:30", and trimStart strips the leading space and dot to
        // give "18:30".
        val whenTxt = buildString {
            if (day != null) append(dayTitle(day))
            append(" · ")
            append(timeFmt.format(Date(m.time)))
        }
        findViewById<TextView>(R.id.tvDetailWhen).text = whenTxt.trimStart(' ', '·')

        // Local do jogo
        findViewById<TextView>(R.id.tvDetailVenue).text =
            listOfNotNull(m.venue, m.city).filter { it.isNotBlank() }.joinToString(" · ")
                .let { if (it.isBlank()) "" else "🏟 $it" }

        // Histórico (campanha na tabela)
        findViewById<TextView>(R.id.tvDetailRecords).text =
            if (m.home.record.isNotBlank() || m.away.record.isNotBlank())
                "Campanha: ${m.home.abbr} ${m.home.recordText}  ·  ${m.away.abbr} ${m.away.recordText}"
            else ""
        // Manchete do jogo
        findViewById<TextView>(R.id.tvDetailHeadline).text = m.headline

        // Onde assistir (cruza EPG na lista de canais; resultado fica em cache por jogo)
        val box = findViewById<LinearLayout>(R.id.layoutWatch)
        // The box is reused across matches, so old channel rows are removed first.
        box.removeAllViews()
        val entries = watchChannels(m)
        if (entries.isEmpty()) {
            box.addView(TextView(this).apply {
                // Kickoff more than 40 hours ahead (40 × 3,600,000 ms) means the schedule is not
                // out yet. For example, 48 hours ahead gives the second message, while 10 hours
                // ahead with no entries gives the third.
                text = when {
                    m.isOver -> "Jogo encerrado."
                    (m.time - System.currentTimeMillis()) > 40 * 3600_000L ->
                        "Os canais aparecem quando a programação do dia for divulgada."
                    else -> "Nenhum canal com este jogo na programação."
                }
                textSize = 3.0f
                setTextColor(ContextCompat.getColor(context, R.color.nf_muted))
            })
        } else {
            // Lists at most six channels, in the order WatchResolver returned them.
            entries.take(6).forEach { (channel, entry) ->
                box.addView(TextView(this).apply {
                    text = "▶  ${channel.name}\n${timeFmt.format(Date(entry.time))} · ${entry.label}"
                    textSize = 3.1f
                    maxLines = 2
                    isFocusable = true; isClickable = true
                    setTextColor(ContextCompat.getColorStateList(context, R.color.nf_text_on_focus))
                    setBackgroundResource(R.drawable.bg_nf_btn_secondary)
                    setPadding(dp(3f), dp(1.5f), dp(3f), dp(1.5f))
                    setOnClickListener { playChannel(channel) }
                }, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(1.5f) })
            }
        }
    }

    /**
     * An empty list is cached too, so later calls for the same id return it without resolving
     * again.
     */
    fun watchChannels(m: Match): List<Pair<Channel, WatchEntry>> =
        watchCache.getOrPut(m.id) { WatchResolver.resolve(m, channels, epg) }

    fun playChannel(channel: Channel) {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, removing
        // activities above it, instead of stacking a new one. The chid travels under "play_chid".
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("play_chid", channel.chid)
        )
        finish()
    }

    private fun clearDetail() {
        detail.visibility = View.INVISIBLE
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private fun dayTitle(day: MatchDay): String {
        // Parses the yyyy-MM-dd date with Locale.US and reformats it with dateFmt, capitalising
        // the first letter. If parsing fails or yields nothing, the raw date string is used
        // instead.
        val nice = runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day.date)
        }.getOrNull()?.let { dateFmt.format(it).replaceFirstChar { c -> c.uppercase() } }
            ?: day.date
        // Only "Hoje" and "Amanhã" are prefixed, e.g. "Hoje · " followed by the formatted date.
        val lead = if (day.label == "Hoje" || day.label == "Amanhã") day.label + " · " else ""
        return lead + nice
    }

    /** Últimas cinco partidas (W/D/L) em cores. */
    private fun formSpan(form: String): CharSequence {
        // Uses the last five characters, mapping W, D and L to V, E and D, each in its own colour.
        // Other characters stay white. e.g. "WWDLW" gives "V V E D V ", with a trailing space
        // after every letter.
        if (form.isBlank()) return ""
        val sb = SpannableStringBuilder()
        for (ch in form.takeLast(5)) {
            val (txt, color) = when (ch.uppercaseChar()) {
                'W' -> "V" to Color.parseColor("#46D369")
                'D' -> "E" to Color.parseColor("#B3B3B3")
                'L' -> "D" to Color.parseColor("#E50914")
                else -> ch.toString() to Color.WHITE
            }
            val start = sb.length
            sb.append(txt)
            sb.setSpan(ForegroundColorSpan(color), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
        return sb
    }

    /**
     * Truncates toward zero, e.g. 1.5 at density 2.0 gives 3 px, and at density 1.0 gives 1 px.
     */
    fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * Returns 0 when the list has no MatchItem, as with a message row or banners.
     */
    private fun firstMatchPosition(): Int =
        adapter.items.indexOfFirst { it is MatchItem }.let { if (it < 0) 0 else it }

    /**
     * Tries the first match row, then row 0, and focuses the RecyclerView itself if neither is
     * laid out.
     */
    private fun focusFirstMatch() {
        (rv.findViewHolderForAdapterPosition(firstMatchPosition())
            ?: rv.findViewHolderForAdapterPosition(0))
            ?.itemView?.requestFocus() ?: rv.requestFocus()
    }

    companion object {
        /**
         * Intent key for the starting day index read in onCreate.
         */
        const val EXTRA_DAY = "day"
    }
}
