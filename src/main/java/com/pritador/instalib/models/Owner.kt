/*
 * Pairs a nullable id with a nullable username for one owner.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class Owner(
    var id: String?,
    var username: String?
)
