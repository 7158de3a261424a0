package app.actions

import com.cyrifen.pandap2p.VodActivity
import com.cyrifen.pandap2p.model.Card
import com.cyrifen.pandap2p.model.Row
import com.cyrifen.pandap2p.model.VodTag
import app.home.fill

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
        val all = activity.rowsAdapter.fill(activity.repo, tag, row)
        if (all != null) {
            // An index of 0, 1 or -1 (row not found) passes this check. The billboard takes the
            // first card of the first non-empty row, only if that card is a Vod.
            if (activity.billboard == null && activity.rowsAdapter.indexOfRow(row.id) <= 1) {
                ((activity.rowsAdapter.rows.firstOrNull { it.cards.isNotEmpty() })
                    ?.cards?.firstOrNull() as? Card.Vod)?.let { activity.setBillboard(it.title) }
            }
        }
    }
}
