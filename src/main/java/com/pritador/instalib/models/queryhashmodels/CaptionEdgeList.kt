package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * A post's caption in a GraphQL media list (MediaNode); nothing reads its fields.
 */
@Keep
class CaptionEdgeList
