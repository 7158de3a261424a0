/*
 * Turns a channel-list JSON payload into app models in two stages: parseChannelList finds the
 * channel array and decodes each element into a ChannelBean, then toCategories and toChannels map
 * those beans to Category and Channel objects. Category keys come from the same categoryId rule on
 * both sides, with "outros" as the bucket for untagged channels. The object keeps no state.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cyrifen.pandap2p.model.Category
import com.cyrifen.pandap2p.model.Channel
import com.cyrifen.pandap2p.model.StreamSource

object ChannelMapper {

    /**
     * Positive tag ids give keys like "tag_7"; otherwise the lowercased name has each run of
     * characters outside a-z0-9 turned into one underscore, so "Filmes & Séries" becomes
     * "filmes_s_ries".
     */
    private fun categoryId(tag: TagBean): String =
        if (tag.id > 0) "tag_${tag.id}" else tag.displayName.lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")

    /**
     * Checks run in order and the first match wins, so "Esportes Kids" gets ⚽ before the kid test
     * is reached.
     */
    private fun emojiFor(type: String): String {
        val t = type.lowercase()
        return when {
            "esport" in t || "sport" in t || "futebol" in t -> "⚽"
            "film" in t || "movie" in t || "cine" in t -> "🎬"
            "not" in t || "news" in t || "jornal" in t -> "📰"
            "infant" in t || "kid" in t || "desenho" in t -> "🧸"
            "music" in t || "mús" in t -> "🎵"
            "doc" in t -> "🌍"
            "adult" in t || "xxx" in t -> "🔞"
            "abert" in t || "open" in t -> "📡"
            else -> "📺"
        }
    }

    /**
     * Tries the known keys in order, recursing into nested objects, then falls back to the first
     * array-valued entry at this level.
     */
    private fun findArray(obj: JsonObject): JsonArray? {
        for (key in listOf("channel", "channels", "data", "list", "items", "result")) {
            val el = obj[key] ?: continue
            if (el.isJsonArray) return el.asJsonArray
            if (el.isJsonObject) findArray(el.asJsonObject)?.let { return it }
        }
        return obj.entrySet().firstOrNull { it.value.isJsonArray }?.value?.asJsonArray
    }

    /**
     * Yields a URL only when the description starts with http(s) and both parts of the pair are
     * non-blank, e.g. ".../usuario/senha/1.ts" with ("a","b") becomes ".../a/b/1.ts".
     */
    private fun iptvFallback(description: String?, category: Pair<String, String>?): String? {
        val desc = description?.trim() ?: return null
        if (!desc.startsWith("http://", true) && !desc.startsWith("https://", true)) return null
        val username = category?.first?.takeIf { !it.isNullOrBlank() } ?: return null
        val password = category.second?.takeIf { !it.isNullOrBlank() } ?: return null
        return desc
            .replace("/usuario/senha/", "/$username/$password/")
            .replace("/usuario/", "/$username/")
            .replace("/senha/", "/$password/")
    }

    /**
     * 2000 kbps gives "HD" and 4000 gives "FHD"; zero or less also yields "HD".
     */
    private fun resolutionLabel(kbps: Int): String {
        return when {
            kbps >= 8000 -> "4K"
            kbps >= 3500 -> "FHD"
            kbps >= 1500 -> "HD"
            kbps > 0 -> "SD"
            else -> "HD"
        }
    }

    /**
     * Elements Gson cannot map are dropped instead of failing the whole list; a root that is
     * neither array nor object gives an empty list.
     */
    fun parseChannelList(json: String, gson: Gson): List<ChannelBean> {
        val root = JsonParser.parseString(json)
        val arr = when {
            root.isJsonArray -> root.asJsonArray
            root.isJsonObject -> findArray(root.asJsonObject)
            else -> null
        } ?: return emptyList()
        return arr.mapNotNull { el ->
            try { gson.fromJson(el, ChannelBean::class.java) } catch (_: Exception) { null }
        }
    }

    fun toCategories(beans: List<ChannelBean>): List<Category> {
        val cats = linkedMapOf<String, Category>()
        beans.forEach { b ->
            b.tags?.forEach { t ->
                val key = categoryId(t)
                if (key !in cats) cats[key] = Category(key, t.displayName, emojiFor(t.displayName))
            }
        }
        // Adds "outros", the fallback key toChannels also uses, only when some bean has no tags.
        if (beans.isNotEmpty() && beans.any { it.tags.isNullOrEmpty() }) {
            cats.putIfAbsent("outros", Category("outros", "Outros", "📺"))
        }
        return cats.values.toList()
    }

    fun toChannels(beans: List<ChannelBean>, category: Pair<String, String>? = null): List<Channel> =
        beans.mapIndexed { index, b ->
            val sources = (b.sources ?: emptyList())
                .mapNotNull { s ->
                    val addr = s.address?.trim().orEmpty()
                    // Blank addresses are dropped, and the literal "null" in backup or media type
                    // counts as absent.
                    if (addr.isEmpty()) null else StreamSource(
                        s.id,
                        addr,
                        s.addressBackup?.trim()?.takeIf { it.isNotEmpty() && it != "null" },
                        s.bType,
                        s.mediaType?.takeIf { it != "null" },
                        s.kbps,
                        s.subTitle?.takeIf { it.isNotBlank() }
                    )
                }
                .toMutableList()
            // The fallback goes last and only when its address is new, so the first source still
            // sets the resolution label.
            iptvFallback(b.description, category)?.let { fallback ->
                if (sources.none { it.address == fallback }) {
                    sources += StreamSource(
                        id = -1,
                        address = fallback,
                        bType = 9,
                        mediaType = "iptv",
                        kbps = 0,
                        label = "IPTV"
                    )
                }
            }
            // The third bean with chid 0 gets number 3, since numbering falls back to the 1-based
            // position.
            Channel(
                id = b.id?.takeIf { it.isNotBlank() } ?: b.chid.toString(),
                chid = b.chid,
                number = if (b.chid > 0) b.chid else index + 1,
                name = b.displayName,
                category = b.primaryTag?.let(::categoryId) ?: "outros",
                logoUrl = b.logoUrl,
                sources = sources,
                epgTitle = "Transmissão ao vivo",
                resolution = resolutionLabel(sources.firstOrNull()?.kbps ?: 0)
            )
        }
}
