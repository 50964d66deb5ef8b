package com.pritador.instalib.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * An image url with its size (image_versions2.candidates[], hd_profile_pic_url_info).
 */
@Keep
data class ImageCandidate(
    var url: String?,
    var width: Int?,
    var height: Int?
) : Serializable
