package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class MediaLikersQueryHashResponseModel(
    var data: MediaLikersData?
)

@Keep
data class MediaLikersData(
    var shortcode_media: MediaLikersShortcodeMedia?
)

@Keep
data class MediaLikersShortcodeMedia(
    var edge_liked_by: UserEdgeList?
)
