package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pritador.instalib.database.models.AppUserModel

/**
 * Room DAO for the accounts signed in to the SDK.
 */
@Dao
interface AppUserDao {
    /**
     * Signing in again with the same account replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: AppUserModel): Long

    /**
     * Matches rows by userId. A user with no stored row is not written.
     */
    @Update
    fun update(user: AppUserModel)

    @Update
    fun update(users: List<AppUserModel>)

    @Query("select * from AppUserModel")
    fun getAll(): List<AppUserModel>

    /**
     * Returns null when no account is marked default. If several are, which one comes back is not
     * defined.
     */
    @Query("select * from AppUserModel where isDefault = 1 limit 1")
    fun getDefault(): AppUserModel?

    @Query("delete from AppUserModel where userId = :userId")
    fun deleteByUserId(userId: Long?)

    /**
     * Clear every flag before marking the new default, so that getDefault finds only one.
     */
    @Query("update AppUserModel set isDefault = 0")
    fun updateAllDefaultToFalse()
}
