/*
 * Describes a logo by numeric id and type, plus optional images.
 */
package com.cyrifen.pandap2p.api.model

data class LogoBean(
    val id: Int = 0,
    val type: Int = 0,
    val image: ImageBean? = null,
)
