package com.share.models.aboutApp

/**
 * settings/about fills about and settings/conditions_terms fills conditions_terms; the other one
 * is then null.
 */
data class AboutAppModel(
    val about: String?,
    val conditions_terms: String?
)
