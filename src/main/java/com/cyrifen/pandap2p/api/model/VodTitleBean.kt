/*
 * Groups a name, plain-text description, logo and nullable list of VodSourceBean entries.
 */
package com.cyrifen.pandap2p.api.model

data class VodTitleBean(
    val chid: Int = 0,
    val name: VodNameBean? = null,
    val description: String? = null,
    val logo: VodLogoBean? = null,
    val sources: List<VodSourceBean>? = null
)
