/*
 * Shows the full movie and series catalogue as vertical rows of carousels, with a billboard at the
 * top that follows the focused card. On start it reads the type filter from the Intent, loads the
 * category groups off the main thread, and then builds the rows. The `groups` and `kind` fields
 * are shared state: `buildRows` reads both whenever either changes. The adapter calls back into
 * this activity for focus, clicks, lazy row loading and watch progress. The billboard fields are
 * refreshed by `setBillboard`, and the play and info buttons open whatever title it last stored.
 */
package com.nordadex.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.home.DialogHelper
import app.home.contentOf
import app.repo.fetchTags
import com.cyrifen.pandap2p.R
import com.cyrifen.pandap2p.VodGridActivity
import com.cyrifen.pandap2p.model.Card
import com.cyrifen.pandap2p.model.Row
import com.cyrifen.pandap2p.model.VodGroup
import com.cyrifen.pandap2p.model.VodTag
import com.cyrifen.pandap2p.model.VodTitle
import data.MetaRepository
import app.repo.VodRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.home.RowAdapter
import app.home.CardCallbacks

/**
 * Catalogo VOD completo (filmes + series): billboard topo, carrosseis por
 * genero e chips de tipo.
 */
class VodActivity : AppCompatActivity(), CardCallbacks {

    /**
     * Assigned in onCreate before any loading starts, so every later method can use it.
     */
    private lateinit var repo: VodRepository
    /**
     * Built on first use, which happens in setBillboard for a real title or in prefetchMeta.
     */
    val meta by lazy { MetaRepository.getInstance(this) }

    // Referencias as views que precisam atualizar durante o uso (evita R.id repetido no codigo)
    private lateinit var rvRows: RecyclerView
    private lateinit var ivBillboard: ImageView
    private lateinit var ivLogo: ImageView
    private lateinit var tvLabel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvMeta: TextView
    private lateinit var tvDesc: TextView
    private lateinit var btnPlay: TextView
    private lateinit var btnInfo: TextView
    private lateinit var tvStatus: TextView
    private lateinit var layoutLoading: View
    private lateinit var chipAll: TextView
    private lateinit var chipMovies: TextView
    private lateinit var chipSeries: TextView

    // Estado
    private var groups: List<VodGroup> = emptyList()
    /**
     * Changed only by onCreate and setKind; buildRows and the null billboard read it to filter
     * rows and pick the header text.
     */
    private var kind: String? = null          // null = todos, "movie", "series"

    /**
     * Created with this activity, which implements CardCallbacks.
     */
    private val rowsAdapter = RowAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false)
        WindowInsetsControllerCompat(
            getWindow(), getWindow().getDecorView()
        ).hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_nordadex_vod)
        repo = VodRepository.get(this)

        // Any value other than "movie" or "series", or a missing extra, leaves the filter at null,
        // which means both types.
        kind = intent.getStringExtra(EXTRA_KIND)?.takeIf {
            it == "movie" || it == "series"
        }

        rvRows = findViewById(R.id.rvVodRows)
        ivBillboard = findViewById(R.id.ivVodBillboard)
        ivLogo = findViewById(R.id.ivVodBillLogo)
        tvLabel = findViewById(R.id.tvVodBillLabel)
        tvTitle = findViewById(R.id.tvVodBillTitle)
        tvMeta = findViewById(R.id.tvVodBillMeta)
        tvDesc = findViewById(R.id.tvVodBillDesc)
        btnPlay = findViewById(R.id.btnVodBillPlay)
        btnInfo = findViewById(R.id.btnVodBillInfo)
        tvStatus = findViewById(R.id.tvVodStatus)
        layoutLoading = findViewById(R.id.layoutVodLoading)
        chipAll = findViewById(R.id.chipAll)
        chipMovies = findViewById(R.id.chipMovies)
        chipSeries = findViewById(R.id.chipSeries)

        rvRows.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvRows.adapter = rowsAdapter
        // Turns off item animations, so full rebuilds and rebinds redraw rows without animating.
        rvRows.itemAnimator = null
        // Row content is requested lazily through this callback instead of being fetched in
        // buildRows.
        rowsAdapter.onLoadRow = { row -> loadRow(row) }

        findViewById<View>(R.id.btnVodBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnVodSearch).setOnClickListener { askSearch() }
        chipAll.setOnClickListener { setKind(null) }
        chipMovies.setOnClickListener { setKind("movie") }
        chipSeries.setOnClickListener { setKind("series") }
        // Does nothing while no title has been focused, because billboard is still null.
        btnPlay.setOnClickListener { billboard?.let { openDetail(it) } }
        btnInfo.setOnClickListener { billboard?.let { openDetail(it) } }

        // Fills the billboard with the default catalogue text for the current kind before any card
        // has focus.
        setBillboard(null)
        loadGroups()

        // Busca pedida no Intent: abre o dialogo depois do layout
        if (intent.getBooleanExtra(EXTRA_SEARCH, false)) {
            // Posting queues the dialog behind the current layout pass instead of opening it in
            // the middle of onCreate.
            rvRows.post { askSearch() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Atualiza o progresso assistido dos cards
        rowsAdapter.notifyDataSetChanged()
    }

    /** Pede um termo e abre a grade de resultados. */
    private fun askSearch() {
        DialogHelper.showInputDialog(
            this, "Buscar filme ou série", "", 0, "Nome do filme ou série", show@{ q ->
            if ((q as String).isBlank()) return@show Unit
            // The query is passed under the "query" key; blank or whitespace-only input never
            // starts the grid.
            startActivity(Intent(this, VodGridActivity::class.java).putExtra("query", q))
        }, 8)
    }

    /**
     * The last title shown on the billboard, or null while the default catalogue text is shown.
     */
    private var billboard: VodTitle? = null

    // ---- carregamento -------------------------------------------------------

    private fun loadGroups() {
        layoutLoading.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The repository call runs on the IO dispatcher; groups and the views are updated
            // after control returns to the main thread.
            groups = repo.fetchTags().orEmpty()
            layoutLoading.visibility = View.GONE
            buildRows()
        }
    }

    /**
     * Monta os carrosseis: "Continuar assistindo" e um carrossel por tag de cada
     * grupo, filtrado pelo kind ativo. O conteudo de cada tag e carregado depois, via loadRow.
     */
    fun buildRows() {
        // Rows are collected first and swapped into the adapter in one step further down.
        val rows = ArrayList<Row>()

        // "Continuar assistindo": cards locais, so se houver historico.
        val recent = (repo.getRecentTitles() as List<VodTitle>)
            .filter { v ->
                when (kind) {
                    "series" -> v.isSeries
                    "movie" -> !v.isSeries
                    else -> true
                }
            }
            .take(MAX_CARDS)
        // Without any history for the active kind, no recent row is added and tag rows start at
        // the top.
        if (recent.isNotEmpty()) {
            rows.add(Row("recent", "Continuar assistindo", recent.map { Card.Vod(it) }))
        }

        for (g in groups) {
            // With kind null, a group with movie or series tags shows all of them; otherwise only
            // its first "all" tag is used. For example, a group with tags all, movie and series
            // gets two rows.
            val genreTags = g.tags.filter { it.kind == "movie" || it.kind == "series" }
            val matching = if (kind == null) {
                genreTags.ifEmpty { g.tags.filter { it.kind == "all" }.take(1) }
            } else {
                genreTags.filter { it.kind == kind }
            }

            matching.forEach { tag ->
                val label = when {
                    // For example, group "Ação" with series tag "Series de Ação" gives "Ação ·
                    // Séries"; tag "Ação 4K" gives just "Ação"; tag "Clássicos" gives "Ação ·
                    // Clássicos".
                    tag.kind == "movie" && tag.name.startsWith("Filmes") -> "${g.name} · Filmes"
                    tag.kind == "series" && tag.name.startsWith("Series") -> "${g.name} · Séries"
                    tag.name.startsWith(g.name) -> g.name
                    else -> "${g.name} · ${tag.name}"
                }
                // Rows start empty, carry the tag as payload, and have the id "tag_" plus the tag
                // id.
                rows.add(Row("tag_${tag.id}", label, emptyList(), tag))
            }
        }

        // The list is replaced wholesale, so positions shift; a full refresh and a scroll back to
        // the top follow.
        rowsAdapter.rows.clear()
        rowsAdapter.rows.addAll(rows)
        rowsAdapter.notifyDataSetChanged()
        rvRows.scrollToPosition(0)

        // Chips refletem o kind ativo
        chipAll.isSelected = kind == null
        chipMovies.isSelected = kind == "movie"
        chipSeries.isSelected = kind == "series"

        // The count includes the "Continuar assistindo" row when it is present.
        tvStatus.text = "${rows.size} listas"

        val headerTitle = findViewById<TextView>(R.id.tvVodTitle)
        headerTitle.text = when (kind) {
            "movie" -> "Filmes"
            "series" -> "Séries"
            else -> "Filmes e Séries"
        }
    }

    private fun setKind(k: String?) {
        kind = k
        buildRows()
    }

    /** Carrega o conteudo do carrossel de uma tag. */
    private fun loadRow(row: Row) {
        // Only tag rows are loaded here; the recent row already holds its cards.
        if (row.payload !is VodTag) return
        // Dispatched, not run at once: this is called while the rows are laid out, and a row found
        // in the cache would be changed in the middle of that layout.
        lifecycleScope.launch(Dispatchers.Main) {
            // Finds the row's current position and has the adapter fill it with the tag's titles,
            // then shows a count such as "Ação · Filmes · 12 conteúdos".
            val r = rowsAdapter.contentOf(repo, rowsAdapter.rows.indexOf(row))
            prefetchMeta(r)
            when {
                r.isNotEmpty() -> tvStatus.text = "${row.title} · ${r.size} conteúdos"
                else -> tvStatus.text = "${row.title} · 0 conteúdos"
            }
        }
    }

    // ---- sincronia com o foco ----------------------------------------------

    override fun channelSubtitle(card: Card.Chan): String = ""

    override fun onCardFocus(card: Card) {
        // Focus on any other card type leaves the current billboard unchanged.
        if (card is Card.Vod) setBillboard(card.title)
    }

    override fun onCardClick(card: Card) {
        when (card) {
            is Card.Vod -> openDetail(card.title)
            is Card.Action -> {
                // Abre a grade completa da tag
                if (card.id.startsWith("grid_")) {
                    // An id of "grid_37" opens the grid with tag_id 37; a suffix that is not a
                    // number sends 0.
                    startActivity(
                        Intent(this, VodGridActivity::class.java)
                            .putExtra("tag_id", card.id.removePrefix("grid_").toIntOrNull() ?: 0)
                    )
                }
            }
            else -> {}
        }
    }

    override fun watchedPercent(card: Card.Vod): Int {
        // Series use the last episode recorded for the title's chid; movies use their last
        // episode's id. An empty episode list gives 0.
        val vid = if (card.title.isSeries) repo.getLastEpisode(card.title.chid)
            else (card.title.episodes.lastOrNull()?.id ?: 0L)
        // -1 means there is no progress to show for this card.
        if (vid == 0L) return -1
        return repo.getProgressPercent(vid)
    }

    // ---- billboard ----------------------------------------------------------

    fun setBillboard(t: VodTitle?) {
        // Stored first so the play and info buttons act on this title even if image loading fails.
        billboard = t
        if (t == null) {
            tvLabel.text = "CATÁLOGO"
            tvTitle.text = when (kind) {
                "movie" -> "Filmes"
                "series" -> "Séries"
                else -> "Filmes e Séries"
            }
            tvMeta.text = ""
            tvDesc.text = "Navegue pelas listas abaixo. Use Buscar para encontrar um título."
            showLogo(null)
            Glide.with(ivBillboard).clear(ivBillboard)
            ivBillboard.setImageDrawable(null)
            return
        }
        // Metadata may be missing; each field below then falls back to the title's own data.
        val m = meta.get(t.chid)
        tvLabel.text = if (t.isSeries) "SÉRIE" else "FILME"
        tvTitle.text = t.name
        showLogo(m?.logo)
        tvMeta.text = m?.infoLine() ?: t.metaLabel
        // A blank description becomes a single space instead of an empty string.
        tvDesc.text = m?.overview?.takeIf { it.isNotBlank() } ?: t.description.ifBlank { " " }

        // The fallback order is: metadata backdrop, then the title's backdrop, then its poster.
        val bd = m?.backdrop?.takeIf { it.isNotBlank() } ?: t.backdrop.ifBlank { t.poster }
        if (bd.isNotBlank()) {
            Glide.with(ivBillboard).load(bd).centerCrop().into(ivBillboard)
        } else {
            // Clearing cancels any pending load, so an earlier title's image cannot appear after
            // the switch.
            Glide.with(ivBillboard).clear(ivBillboard)
            ivBillboard.setImageDrawable(null)
        }
    }

    /**
     * The logo and the title text are never shown together; a blank or null URL brings the text
     * back.
     */
    private fun showLogo(url: String?) {
        if (url != null && url.isNotBlank()) {
            ivLogo.visibility = View.VISIBLE
            tvTitle.visibility = View.GONE
            Glide.with(ivLogo).load(url).into(ivLogo)
        } else {
            ivLogo.visibility = View.GONE
            tvTitle.visibility = View.VISIBLE
            Glide.with(ivLogo).clear(ivLogo)
        }
    }

    // ---- navegacao ----------------------------------------------------------

    private fun openDetail(t: VodTitle) {
        // The whole VodTitle goes in the Intent under "title", so the type must be storable as an
        // extra.
        startActivity(Intent(this, VodDetailActivity::class.java).putExtra("title", t))
    }

    /**
     * Enrichment runs on IO inside lifecycleScope, so it is cancelled when the activity is
     * destroyed.
     */
    fun prefetchMeta(items: List<VodTitle>) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                meta.enrichInPlace(items)
            }
        }
    }

    /**
     * EXTRA_KIND and EXTRA_SEARCH are the Intent keys read in onCreate; MAX_CARDS limits the
     * recent row.
     */
    companion object {
        const val EXTRA_KIND = "kind"
        const val EXTRA_SEARCH = "search" // abre a busca ao iniciar
        private const val MAX_CARDS = 40
    }
}
