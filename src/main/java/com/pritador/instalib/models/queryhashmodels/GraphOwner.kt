package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * The owner of a post or comment, with the keys models.Owner lacks.
 */
@Keep
data class GraphOwner(
    var id: String?,
    var username: String?,
    var full_name: String?,
    var profile_pic_url: String?
)
