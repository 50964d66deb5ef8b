/*
 * Room entity for daily dashboard snapshots. Its counters line up with UserDashboardDetailView's
 * columns, followers with followerCount and so on.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A day's snapshot of the dashboard numbers of an owner account (userId).
 */
@Keep
@Entity(tableName = "user_stats")
class UserStatsModel {
    /**
     * 0 lets Room generate the id.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0
    @ColumnInfo(name = "ownerUserId")
    var userId: Long = 0
    /**
     * Stored in column insertDate, which needs a Date type converter such as DateConverter.
     */
    @ColumnInfo(name = "insertDate")
    var logDate: Date? = null
    var dateId: Long = 0
    var followers: Int = 0
    var followings: Int = 0
    var gainedFollowers: Int = 0
    var lostFollowers: Int = 0
    var blockingMeFollowers: Int = 0
    var totalComments: Int = 0
    var totalLikes: Int = 0
    var totalPosts: Int = 0
}
