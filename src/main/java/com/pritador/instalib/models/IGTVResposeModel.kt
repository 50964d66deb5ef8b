package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * One page of a user's IGTV videos (the name's spelling is the one the callers use).
 */
@Keep
class IGTVResposeModel {
    /**
     * Null, not empty, until a page has been filled.
     */
    var igtvList: ArrayList<IGTVModel>? = null
    var pageInfo: PageInfo? = null
}
