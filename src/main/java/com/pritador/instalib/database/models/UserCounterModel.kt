package com.pritador.instalib.database.models

import androidx.annotation.Keep

/**
 * A user id with a count, as grouped by the media queries.
 */
@Keep
data class UserCounterModel(var userId: Long?, var count: Int)
