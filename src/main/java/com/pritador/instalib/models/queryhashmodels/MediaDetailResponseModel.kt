package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

/**
 * A post's detail (StatisticsApi.getMediaDetail); nothing reads its fields.
 */
@Keep
class MediaDetailResponseModel
