/*
 * Shows a seven-column grid of VOD titles, either for a tag id or for a search query taken from
 * the intent. A non-blank query wins over the tag, and if neither is present the screen closes.
 * Tag loads await the repository in a coroutine and hand the list to show, while searches are
 * handed to BackgroundTask job 3. showLoading toggles the overlay around both paths, and the
 * adapter asks watchedPercent for each title's progress and opens the detail screen on click.
 */
package com.cyrifen.pandap2p

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.home.DialogHelper
import app.home.TitleAdapter
import app.repo.VodRepository
import app.repo.titlesForTag
import app.tasks.BackgroundTask

import com.cyrifen.pandap2p.model.VodTitle
import com.nordadex.tv.VodDetailActivity

import kotlinx.coroutines.launch

/**
 * Reusable VOD grid: shows the titles of a tag or the results of a search.
 */
class VodGridActivity : AppCompatActivity() {

    private lateinit var rv: RecyclerView
    lateinit var tvTitle: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvEmpty: TextView
    private lateinit var layoutLoading: View
    private lateinit var adapter: TitleAdapter

    lateinit var repo: VodRepository

    companion object {
        const val EXTRA_TAG_ID = "tag_id"
        const val EXTRA_QUERY = "query"
        private const val SPAN = 7
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Hide the system bars
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_nordadex_vod_grid)

        repo = VodRepository.get(this)
        rv = findViewById(R.id.rvGrid)
        tvTitle = findViewById(R.id.tvGridTitle)
        tvStatus = findViewById(R.id.tvGridStatus)
        tvEmpty = findViewById(R.id.tvGridEmpty)
        layoutLoading = findViewById(R.id.layoutGridLoading)

        // The first lambda supplies each cell's progress value; the second starts the detail
        // screen with the clicked title as the "title" extra.
        adapter = TitleAdapter(
            { title -> watchedPercent(title) },
            { title ->
                startActivity(Intent(this, VodDetailActivity::class.java).putExtra("title", title))
            },
        )
        rv.layoutManager = GridLayoutManager(this, SPAN)
        rv.adapter = adapter
        rv.setHasFixedSize(true)

        findViewById<View>(R.id.btnGridBack).setOnClickListener { finish() }

        findViewById<View>(R.id.btnGridSearch).setOnClickListener {
            DialogHelper.showInputDialog(this,
                "Buscar filme ou série", "", 0,
                "Nome do filme ou série",
                { s -> if (!(s as String).isBlank()) search(s) }, 8)
        }

        // What to load
        val query = intent.getStringExtra(EXTRA_QUERY)
        val tagId = intent.getIntExtra(EXTRA_TAG_ID, 0)

        when {
            // The query is checked first, so an intent with both extras performs a search; a tag
            // id of 0 counts as absent.
            query != null && !query.isBlank() -> search(query)
            tagId != 0 -> loadTag(tagId)
            else -> finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh progress bars
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    private fun loadTag(tagId: Int) {
        showLoading(true, "Carregando lista...")
        lifecycleScope.launch {
            val titles = repo.titlesForTag(tagId)
            showLoading(false)
            // An empty label means an empty tag shows a blank empty view.
            show(titles, "")
        }
    }

    fun show(titles: List<VodTitle>, label: String) {
        adapter.titles = titles
        adapter.notifyDataSetChanged()
        // For example, 12 titles gives "12 títulos"; no titles blanks the status and shows the
        // label in the empty view instead.
        tvStatus.text = if (titles.isEmpty()) "" else "${titles.size} títulos"
        tvEmpty.text = label
        tvEmpty.visibility = if (titles.isEmpty()) View.VISIBLE else View.GONE
        if (titles.isNotEmpty()) {
            // Posted so the first cell exists after layout before it takes focus; getChildAt can
            // still return null, which skips the focus.
            rv.post { rv.getChildAt(0)?.requestFocus() }
        }
    }

    private fun watchedPercent(t: VodTitle): Int {
        // Series use the repository's last episode; other titles use their first episode id, or 0
        // when they have none.
        val lastEpId = if (t.isSeries) repo.getLastEpisode(t.chid)
        else t.episodes.firstOrNull()?.id ?: 0L
        // An id of 0 yields -1 instead of a percentage, so a movie with no episodes returns -1.
        return if (lastEpId == 0L) -1 else repo.getProgressPercent(lastEpId)
    }

    private fun search(query: String) {
        tvTitle.text = "Resultados: $query"
        showLoading(true, "Buscando \"$query\"...")
        // the search and its empty and error texts are BackgroundTask's job 3
        lifecycleScope.launch { BackgroundTask(this@VodGridActivity, query, 3)(null) }
    }

    fun showLoading(show: Boolean, msg: String = "") {
        layoutLoading.visibility = if (show) View.VISIBLE else View.GONE
        // Hiding only changes visibility and leaves the message text; showing also hides the empty
        // text so the two never overlap.
        if (show) { findViewById<TextView>(R.id.tvGridLoading).text = msg; tvEmpty.visibility = View.GONE }
    }
}
