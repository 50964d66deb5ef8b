package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The saved posts (StatisticsApi.getUserSavedFeedList); nothing reads its fields.
 */
@Keep
class UserSavedFeedListResponseModel
