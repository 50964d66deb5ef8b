package com.pritador.instalib.enums

import androidx.annotation.Keep

/**
 * Stored by NotoficationTypeConverter as the ordinal, so the order of the constants is fixed.
 */
@Keep
enum class NotificationTypes {
    NEW_FOLLOWERS,
    LOST_FOLLOWERS,
    BLOKCED_FOLLOWERS,
    NEW_MEDIA_LIKERS,
    NEW_MEDIA_COMMENTS,
    STALKERS,
    /**
     * Add new constants after this one. Inserting one earlier shifts the ordinals already stored.
     */
    STORY_STALKERS
}
