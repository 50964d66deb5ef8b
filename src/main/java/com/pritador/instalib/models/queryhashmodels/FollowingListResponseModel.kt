/*
 * GraphQL following page, nested as data.user.edge_follow, which is a UserEdgeList.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class FollowingListResponseModel(
    var data: FollowingListData?,
    var status: String?
)

@Keep
data class FollowingListData(
    var user: FollowingListUser?
)

@Keep
data class FollowingListUser(
    var edge_follow: UserEdgeList?
)
