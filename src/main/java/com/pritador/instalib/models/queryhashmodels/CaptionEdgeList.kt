package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class CaptionEdgeList(
    var edges: List<CaptionEdge>?
)

@Keep
data class CaptionEdge(
    var node: CaptionNode?
)

@Keep
data class CaptionNode(
    var text: String?
)
