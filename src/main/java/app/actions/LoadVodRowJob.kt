package app.actions

import com.cyrifen.pandap2p.VodActivity
import com.cyrifen.pandap2p.model.Card
import com.cyrifen.pandap2p.model.Row
import com.cyrifen.pandap2p.model.VodTag
import app.repo.fetchTitles

/**
 * Carga de cada fileira: fetchTitles → row.cards = até 40
 * + "Ver todos"; atualiza o adapter e, se ainda não houver billboard e a
 * fileira estiver entre as primeiras, define o billboard.
 */
internal class LoadVodRowJob(
    private val activity: VodActivity,
    private val tag: VodTag,
    private val row: Row,
) {
    suspend operator fun invoke() {
        val all = activity.repo.fetchTitles(tag)
        row.loading = false
        if (all != null) {
            row.cards = all.take(40).map(Card::Vod) +
                if (all.size > 40)
                    listOf(Card.Action("grid_${tag.id}", "Ver todos (${all.size})", "🎬"))
                else emptyList()
            val idx = activity.rowsAdapter.indexOfRow(row.id)
            if (idx >= 0) { activity.rowsAdapter.rows[idx] = row; activity.rowsAdapter.notifyItemChanged(idx) }
            // An index of 0, 1 or -1 (row not found) passes this check. The billboard takes the
            // first card of the first non-empty row, only if that card is a Vod.
            if (activity.billboard == null && activity.rowsAdapter.indexOfRow(row.id) <= 1) {
                ((activity.rowsAdapter.rows.firstOrNull { it.cards.isNotEmpty() })
                    ?.cards?.firstOrNull() as? Card.Vod)?.let { activity.setBillboard(it.title) }
            }
        }
    }
}
