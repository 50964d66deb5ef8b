/*
 * A hashtag, with its id and name both as strings.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class Hashtag(
    var id: String?,
    var name: String?
)
