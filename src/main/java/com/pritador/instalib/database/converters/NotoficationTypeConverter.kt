/*
 * Lets Room persist NotificationTypes as an integer column by writing the enum's ordinal and
 * mapping stored numbers back through a fixed table.
 */
package com.pritador.instalib.database.converters

import androidx.room.TypeConverter
import com.pritador.instalib.enums.NotificationTypes

class NotoficationTypeConverter {

    /**
     * Stores the ordinal, so the stored number depends on the declaration order of
     * NotificationTypes. Reordering the constants changes how existing rows decode.
     */
    @TypeConverter
    fun fromNotificationType(value: NotificationTypes): Int {
        return value.ordinal
    }

    // Unknown values fall back to NEW_FOLLOWERS.
    @TypeConverter
    fun toNotificationType(ordinal: Int): NotificationTypes {
        var type = NotificationTypes.NEW_FOLLOWERS
        // These fixed numbers must stay aligned with the ordinals that fromNotificationType
        // writes, or a value would not round-trip.
        when (ordinal) {
            0 -> type = NotificationTypes.NEW_FOLLOWERS
            1 -> type = NotificationTypes.LOST_FOLLOWERS
            2 -> type = NotificationTypes.BLOKCED_FOLLOWERS
            3 -> type = NotificationTypes.NEW_MEDIA_LIKERS
            4 -> type = NotificationTypes.NEW_MEDIA_COMMENTS
            5 -> type = NotificationTypes.STALKERS
            6 -> type = NotificationTypes.STORY_STALKERS
        }
        return type
    }
}
