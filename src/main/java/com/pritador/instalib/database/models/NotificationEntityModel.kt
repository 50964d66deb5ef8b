/*
 * Holds a notification for one owner. Its type is stored as an integer through
 * NotoficationTypeConverter, and Room assigns uid on insert.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pritador.instalib.enums.NotificationTypes

@Keep
@Entity
class NotificationEntityModel(var ownerUserId: Long?, var type: NotificationTypes) {
    @PrimaryKey(autoGenerate = true)
    var uid = 0

}
