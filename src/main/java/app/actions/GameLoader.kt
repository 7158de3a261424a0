package app.actions

import android.widget.Toast
import app.data.AppLog
import app.repo.BannerRepository
import com.cyrifen.pandap2p.GamesActivity
import com.cyrifen.pandap2p.model.GameBanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.Fail
import result.Ok

/** Loads the games list for GamesActivity. */
object GameLoader {

    /** How long the cached banner file stays fresh. Past this (or when forced), we refetch. */
    private const val BANNER_TTL_MS = 30 * 60 * 1000L

    suspend fun loadGames(activity: GamesActivity, forceRefresh: Boolean) {
        val repo = activity.repo
        // Only the banner fetch runs on the IO dispatcher; the adapter and views below are updated
        // on the caller's context.
        val banners: List<GameBanner> = withContext(Dispatchers.IO) {
            loadBanners(repo, forceRefresh)
        }
        activity.adapter.banners = banners
        activity.adapter.notifyDataSetChanged()
        activity.tvStatus.text = if (banners.isEmpty()) "Nenhum jogo publicado hoje"
                                 else "${banners.size} tabela(s) · atualizado agora"
        // The toast only appears on a forced refresh, so an empty routine load shows just the
        // status text.
        if (banners.isEmpty() && forceRefresh) {
            Toast.makeText(activity, "Nenhum banner disponível", Toast.LENGTH_SHORT).show()
        }
        // Posting defers focus until the list has laid out the new items; before that, position 0
        // may have no view.
        activity.rv.post {
            val first = activity.rv.layoutManager?.findViewByPosition(0)
            first?.requestFocus()
        }
    }

    /**
     * Fetches the banner list from the service's event URL. The file cache is served while it
     * is fresh, and the cached list is returned when the request fails.
     */
    suspend fun loadBanners(repo: BannerRepository, forceRefresh: Boolean): List<GameBanner> {
        // Without auth or an event URL, no request is made and the screen shows the empty state.
        val eventUrl = repo.session.auth.value?.service?.eventUrl
            ?: return emptyList()
        // Serve the file cache while it is fresh, unless a refresh is forced.
        if (!forceRefresh && repo.bannerFile.exists() &&
            System.currentTimeMillis() - repo.bannerFile.lastModified() < BANNER_TTL_MS) {
            return repo.getBanners()
        }
        return when (val r = repo.api.fetch(eventUrl, mapOf("X-Client-Id" to repo.session.clientId()))) {
            is Ok -> {
                // Parsing before writing means a response that throws during parsing never reaches
                // the file cache.
                val banners = BannerRepository.parseBanners(r.value)
                // Mirror the fresh response to the file cache.
                repo.bannerFile.writeText(r.value)
                repo.cachedBanners = banners
                AppLog.debug("Banners", "banners: ${banners.size}")
                banners
            }
            is Fail -> {
                AppLog.warn("Banners", "banners: ${r.message}")
                // On failure this falls back to the repository's cached list, which may be older
                // than the TTL.
                repo.getBanners()
            }
        }
    }
}
