package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * A GraphQL edge read only for its count (edge_followed_by, edge_liked_by…).
 */
@Keep
data class EdgeCount(
    var count: Int?
)
