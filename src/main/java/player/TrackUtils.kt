package player

import android.content.SharedPreferences
import androidx.media3.common.C
import androidx.media3.common.Player

/**
 * Settings' "Áudio e legendas": the preferred audio languages (code and label; "" keeps the
 * stream's own) saved as pref_audio_lang, and the subtitle modes saved as subtitle_mode. The live
 * and VOD players apply both to their track choice when they start.
 */
object TrackUtils {
    @JvmField val AUDIO_LANGUAGES = listOf("" to "Original do conteúdo", "pt" to "Português", "en" to "Inglês", "es" to "Espanhol")
    @JvmField val SUBTITLE_MODES = listOf("Desligadas", "Automáticas", "Sempre ligadas")

    /** Preferred audio language; subtitles off, left to the player, or on in that language. */
    @JvmStatic
    fun apply(player: Player, prefs: SharedPreferences) {
        val lang = prefs.getString("pref_audio_lang", "").orEmpty()
        val mode = prefs.getInt("subtitle_mode", 0)
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setPreferredAudioLanguage(lang.ifBlank { null })
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, mode == 0)
            .apply { if (mode == 2) setPreferredTextLanguage(lang.ifBlank { null }).setSelectUndeterminedTextLanguage(true) }
            .build()
    }
}
