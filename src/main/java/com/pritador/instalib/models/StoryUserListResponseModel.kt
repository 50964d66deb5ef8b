/*
 * Response carrying a status, a ranking token and a list of tray entries, each nullable.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class StoryUserListResponseModel(
    var status: String?,
    var story_ranking_token: String?,
    var tray: List<Tray>?
)
