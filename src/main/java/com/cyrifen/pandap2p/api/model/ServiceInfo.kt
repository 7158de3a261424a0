/*
 * Holds service endpoints, branding and feature flags read from JSON through Gson's SerializedName
 * keys, and is Serializable so it can travel through Java serialization. Its one derived value
 * chooses which authentication URL the P2P path should use.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * When built from Kotlin, any omitted argument takes its default: null for the strings, 0 for
 * type, true for enabledLive and false for the other three flags.
 */
data class ServiceInfo(
    @SerializedName("auth_url") val authUrl: String? = null,
    @SerializedName("auth_url_sdk") val authUrlSdk: String? = null,
    @SerializedName("domain_suffix") val domainSuffix: String? = null,
    @SerializedName("mk_broker") val mkBroker: String? = null,
    @SerializedName("ch_url") val chUrl: String? = null,
    @SerializedName("epg_url") val epgUrl: String? = null,
    @SerializedName("vod_url") val vodUrl: String? = null,
    @SerializedName("vod_tag_url") val vodTagUrl: String? = null,
    @SerializedName("vod_search_url") val vodSearchUrl: String? = null,
    @SerializedName("update_url") val updateUrl: String? = null,
    @SerializedName("message_url") val messageUrl: String? = null,
    @SerializedName("brand_url") val brandUrl: String? = null,
    @SerializedName("event_url") val eventUrl: String? = null,
    @SerializedName("football_url") val footballUrl: String? = null,
    @SerializedName("payment_url") val paymentUrl: String? = null,
    @SerializedName("wsguard_url") val wsguardUrl: String? = null,
    @SerializedName("lib") val lib: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("reseller") val reseller: String? = null,
    @SerializedName("telephone") val telephone: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("website") val website: String? = null,
    @SerializedName("enabledLive") val enabledLive: Boolean = true,
    @SerializedName("enabledPlayback") val enabledPlayback: Boolean = false,
    @SerializedName("enabledVoD") val enabledVoD: Boolean = false,
    @SerializedName("enabledAppManager") val enabledAppManager: Boolean = false
) : Serializable {
    /**
     * P2P auth URL: `auth_url_sdk` when it is set and not blank, otherwise `auth_url` (or empty).
     */
    val effectiveP2PAuthUrl: String
        get() {
            val sdk = authUrlSdk
            // A whitespace-only value counts as unset, so authUrlSdk " " with authUrl "a" yields
            // "a".
            if (sdk != null && !sdk.isBlank()) return sdk
            // Because of orEmpty, the getter never returns null; with both URLs null it yields an
            // empty string.
            return authUrl.orEmpty()
        }
}
