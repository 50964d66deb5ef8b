package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * A post's comments (StatisticsApi.getMediaCommentsQueryHash); nothing reads its fields.
 */
@Keep
class MediaCommentsQueryHashResponseModel
