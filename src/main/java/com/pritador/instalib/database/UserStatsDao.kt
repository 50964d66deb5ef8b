/*
 * Stores periodic statistics snapshots per owner and reads back the latest of them, plus the
 * owner's row of dashboard_details.
 */
package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pritador.instalib.database.models.UserDashboardDetailView
import com.pritador.instalib.database.models.UserStatsModel

@Dao
interface UserStatsDao {
    /**
     * Returns the new rowId; a key conflict throws.
     */
    @Insert
    fun insert(instUserStats: UserStatsModel): Long

    @Update
    fun updateUserStat(userStats: UserStatsModel)

    /**
     * Lists the newest insertDate first, capped at 30 rows. Older snapshots stay stored but are
     * not returned.
     */
    @Query("SELECT * FROM user_stats WHERE ownerUserId = :ownerUserId order by insertDate desc LIMIT 30")
    fun getUserStats(ownerUserId: Long?): List<UserStatsModel?>?

    @Query("SELECT * FROM dashboard_details where ownerUserId=:ownerId")
    fun getDashboardStats(ownerId: Long?): UserDashboardDetailView
}
