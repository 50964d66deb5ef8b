package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep
import com.pritador.instalib.models.PageInfo

@Keep
data class CommentEdgeList(
    var count: Int?,
    var page_info: PageInfo?,
    var edges: List<CommentEdge>?
)

@Keep
data class CommentEdge(
    var node: CommentNode?
)

@Keep
data class CommentNode(
    var id: String?,
    var text: String?,
    var created_at: Long?,
    var owner: GraphOwner?,
    var edge_liked_by: EdgeCount?,
    var edge_threaded_comments: CommentEdgeList?
)
