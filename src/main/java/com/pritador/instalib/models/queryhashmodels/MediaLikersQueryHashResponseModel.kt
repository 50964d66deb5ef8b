package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * A post's likers (StatisticsApi.getMediaLikersQueryHash); nothing reads its fields.
 */
@Keep
class MediaLikersQueryHashResponseModel
