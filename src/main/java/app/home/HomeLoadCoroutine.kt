package app.home

import app.actions.GameLoader
import app.repo.titlesForTag
import com.cyrifen.pandap2p.model.Card
import com.cyrifen.pandap2p.model.Row

/**
 * Loads the home rows that need the network, after the first draw: each VOD tab's titles (when
 * VOD is enabled for the account) and today's game banners.
 */
class HomeLoadCoroutine(private val home: HomeController) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        if (home.vodRepo.isVodEnabled()) {
            for ((tabId, label) in HomeController.VOD_TABS) {
                val titles = home.vodRepo.titlesForTag(tabId)
                if (titles.isEmpty()) continue
                val cards = titles.take(40).map(Card::Vod) +
                    if (titles.size > 40) listOf(Card.Action("vodtag_$tabId", "Ver todos (${titles.size})", "🎬")) else emptyList()
                home.vodRowsById[tabId] = cards
                HomeController.upsertRow(home, Row("vod_$tabId", label, cards, null, false))
            }
        }
        if (home.gamesRepo.hasEventUrl()) {
            val banners = GameLoader.loadBanners(home.gamesRepo, false)
            if (banners.isNotEmpty()) {
                HomeController.upsertRow(home, Row("games", "⚽ Jogos de hoje", banners.map(Card::Game), null, false))
            }
        }
    }
}
