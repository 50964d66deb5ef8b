/*
 * GraphQL followers page, nested as data.user.edge_followed_by, which is a UserEdgeList.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class FollowersResponseModel(
    var data: FollowersData?,
    var status: String?
)

@Keep
data class FollowersData(
    var user: FollowersUser?
)

@Keep
data class FollowersUser(
    var edge_followed_by: UserEdgeList?
)
