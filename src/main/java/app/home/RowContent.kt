package app.home

import app.repo.VodRepository
import app.repo.fetchTitles
import com.cyrifen.pandap2p.model.Card
import com.cyrifen.pandap2p.model.Row
import com.cyrifen.pandap2p.model.VodTag
import com.cyrifen.pandap2p.model.VodTitle

/**
 * Fills a tag row with the tag's titles: up to 40 cards, plus "Ver todos (N)" when there are more,
 * and rebinds the row. Returns the titles; null, with the row left empty, when they could not be
 * loaded.
 */
suspend fun RowAdapter.fill(repo: VodRepository, tag: VodTag, row: Row): List<VodTitle>? {
    val all = repo.fetchTitles(tag)
    row.loading = false
    if (all != null) {
        row.cards = all.take(40).map(Card::Vod) +
            if (all.size > 40)
                listOf(Card.Action("grid_${tag.id}", "Ver todos (${all.size})", "🎬"))
            else emptyList()
        val idx = indexOfRow(row.id)
        if (idx >= 0) { rows[idx] = row; notifyItemChanged(idx) }
    }
    return all
}

/**
 * The titles of the tag row at [index], filled into the row as [fill] does; empty when none loaded
 * or when the row is no longer in the list (-1, the rows were rebuilt meanwhile).
 */
suspend fun RowAdapter.contentOf(repo: VodRepository, index: Int): List<VodTitle> {
    val row = rows.getOrNull(index) ?: return emptyList()
    return fill(repo, row.payload as VodTag, row).orEmpty()
}
