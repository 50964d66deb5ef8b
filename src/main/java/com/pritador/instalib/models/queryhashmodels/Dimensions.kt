/*
 * Height and width of a media item in the GraphQL lists.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class Dimensions(
    var height: Int?,
    var width: Int?
)
