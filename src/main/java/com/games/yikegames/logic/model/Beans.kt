package com.games.yikegames.logic.model

import java.io.Serializable

/** The app config kept by UserManager; innner_version_control caches the last update check. */
class ConfigBean(var innner_version_control: VersionControlBean? = null)

/** The server's version-control answer, named as in its JSON. */
data class VersionControlBean(
    val is_upgrade: String? = null,
    val title: String? = null,
    val version_name: String? = null,
    val upgrade_type: String? = null,
    val content: String? = null
)

data class CheckAppBean(
    val version_desc: String,
    val version_name: String,
    val upgrade_type: String,
    val remark: String
) : Serializable

data class WebBean(val title: String, val url: String) : Serializable
