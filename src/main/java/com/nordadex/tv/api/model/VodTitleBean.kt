/*
 * Groups a title's chid, name, plain-string description, logo and list of playable sources.
 */
package com.nordadex.tv.api.model

data class VodTitleBean(
    val chid: Int = 0,
    val name: VodNameBean? = null,
    val description: String? = null,
    val logo: VodLogoBean? = null,
    val sources: List<VodSourceBean>? = null
)
