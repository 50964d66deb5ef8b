package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pritador.instalib.database.models.StalkerCandidateEntityModel
import com.pritador.instalib.database.models.StalkerCandidateWithMetadataModel

/**
 * Room DAO for the users found watching the owner's stories and posts without following.
 */
@Dao
interface StalkerCandidateDao {
    /**
     * A user already listed for the owner keeps the row it has.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(candidate: StalkerCandidateEntityModel): Long

    /**
     * The inner join drops candidates whose user has no row in insta_users yet, so a candidate
     * appears only once its profile is stored. Newest first.
     */
    @Query("select sc.* from StalkerCandidateEntityModel as sc inner join insta_users as ins on ins.userId = sc.userId where sc.ownerUserId = :ownerUserId order by sc.insertDate desc")
    fun getStalkerCandidates(ownerUserId: Long?): List<StalkerCandidateWithMetadataModel>

    /**
     * Marks every candidate of the owner as seen, whatever its earlier state.
     */
    @Query("update StalkerCandidateEntityModel set isSeen = 1 where ownerUserId = :ownerUserId")
    fun updateAllSeen(ownerUserId: Long?)
}
