/*
 * Holds one user's id and profile picture URL, both nullable.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class OtherPreviewUser(
    var id: String?,
    var profile_pic_url: String?
)
