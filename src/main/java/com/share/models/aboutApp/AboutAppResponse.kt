package com.share.models.aboutApp

/**
 * One response type serves both the about text and the terms; see AboutAppModel.
 */
data class AboutAppResponse(
    val data: AboutAppModel,
    val message: String,
    val status: String
)
