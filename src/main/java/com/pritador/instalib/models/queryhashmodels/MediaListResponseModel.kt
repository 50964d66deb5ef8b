/*
 * Wraps a timeline answer as data.user.edge_owner_to_timeline_media, each level nullable, ending
 * in a MediaEdgeList page.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class MediaListResponseModel(
    var data: MediaListData?
)

@Keep
data class MediaListData(
    var user: MediaListUser?
)

@Keep
data class MediaListUser(
    var edge_owner_to_timeline_media: MediaEdgeList?
)
