/*
 * Room view with one row per AppUserModel row. Each count is a correlated subquery filtered by
 * that account's userId.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.DatabaseView

/**
 * The dashboard numbers of each owner account, counted from the synced tables; like the lists,
 * the counts leave out the users the owner blocks.
 */
@Keep
@DatabaseView(
    viewName = "dashboard_details",
    value = "select a.userId as ownerUserId, " +
            "(select count(*) from engaged_users e where e.ownerUserId = a.userId and e.f_r = 1 and not exists(select * from blocked_users b where b.ownerUserId = e.ownerUserId and b.userId = e.userId)) as followerCount, " +
            "(select count(*) from engaged_users e where e.ownerUserId = a.userId and e.i_r = 1 and not exists(select * from blocked_users b where b.ownerUserId = e.ownerUserId and b.userId = e.userId)) as followingCount, " +
            "(select count(*) from next_user_steps n where n.ownerUserId = a.userId and n.gained = 1) as newFollowerCount, " +
            "(select count(*) from next_user_steps n where n.ownerUserId = a.userId and n.gained = 0) as lostFollowerCount, " +
            "(select count(*) from engaged_users e where e.ownerUserId = a.userId and e.blockMeCheckResult = 0) as blockFollowerCount, " +
            "(select ifnull(sum(m.commentCount), 0) from medias m where m.ownerUserId = a.userId and m.isArchived = 0) as totalCommentCount, " +
            "(select ifnull(sum(m.likeCount), 0) from medias m where m.ownerUserId = a.userId and m.isArchived = 0) as totalLikeCount, " +
            "(select count(*) from medias m where m.ownerUserId = a.userId and m.isArchived = 0) as totalMediaCount " +
            "from AppUserModel a"
)
/**
 * Only followerCount and followingCount skip users in blocked_users. The new, lost and blocking
 * counts read next_user_steps or blockMeCheckResult = 0 without that filter. Media totals cover
 * non-archived posts only, and ifnull turns an empty sum into 0, so the Int fields never get null.
 * SQL sum skips null counts, so posts with likeCount 10, null and 5 give totalLikeCount 15.
 */
class UserDashboardDetailView(
    var ownerUserId: Long?,
    var followerCount: Int,
    var followingCount: Int,
    var newFollowerCount: Int,
    var lostFollowerCount: Int,
    var blockFollowerCount: Int,
    var totalCommentCount: Int,
    var totalLikeCount: Int,
    var totalMediaCount: Int
)
