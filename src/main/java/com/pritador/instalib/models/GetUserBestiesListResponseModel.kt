package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The close friends list (StatisticsApi.getUserBestiesList); nothing reads its fields.
 */
@Keep
class GetUserBestiesListResponseModel
