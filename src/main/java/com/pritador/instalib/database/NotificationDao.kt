/*
 * Room DAO for the notification rows kept per owner. Rows are inserted one at a time, read or
 * cleared by ownerUserId, and removed singly by uid or in bulk by type.
 */
package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.enums.NotificationTypes

/**
 * Room DAO for the notifications the syncs leave for the app.
 */
@Dao
interface NotificationDao {
    @Insert
    fun insert(notification: NotificationEntityModel): Long

    /**
     * A null ownerUserId matches no rows in SQL, so it gives an empty list.
     */
    @Query("select * from NotificationEntityModel where ownerUserId = :ownerUserId")
    fun getNotifications(ownerUserId: Long?): List<NotificationEntityModel>

    @Query("delete from NotificationEntityModel where uid = :uid")
    fun delete(uid: Long?)

    /**
     * type is bound through the enum's ordinal converter, so only rows of that exact constant are
     * removed.
     */
    @Query("delete from NotificationEntityModel where ownerUserId = :ownerUserId and type = :type")
    fun delete(ownerUserId: Long?, type: NotificationTypes)

    @Query("delete from NotificationEntityModel where ownerUserId = :ownerUserId")
    fun deleteAll(ownerUserId: Long?)
}
