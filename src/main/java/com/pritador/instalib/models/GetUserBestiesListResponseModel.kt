package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class GetUserBestiesListResponseModel(
    var users: List<UserShort>?,
    var big_list: Boolean?,
    var page_size: Int?,
    var next_max_id: String?,
    var status: String?
)
