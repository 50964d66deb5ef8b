package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The GraphQL (query_hash) variant of the tagged-posts list (StatisticsApi.getUserTaggedFeedListQueryHash); nothing reads its fields.
 */
@Keep
class UserTaggedFeedListResponseModelHash
