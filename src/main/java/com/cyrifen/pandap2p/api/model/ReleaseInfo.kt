/*
 * Carries one release's version, download and compatibility details as a value that Java
 * serialization can write.
 */
package com.cyrifen.pandap2p.api.model

import java.io.Serializable

/**
 * Every property has a default, so omitted numbers become zero and omitted strings null.
 */
data class ReleaseInfo(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val url: String? = null,
    val md5: String? = null,
    val size: Int = 0,
    val changeLog: String? = null,
    val updateDate: String? = null,
    val channel: String? = null,
    val minSdkVersion: Int = 0,
    val targetSdkVersion: Int = 0
) : Serializable
