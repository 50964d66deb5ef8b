/*
 * Declares a class whose constructor takes a list of Long ids without keeping it as a property.
 */
package com.zendeto.profileanalyzer.idlists

import java.util.ArrayList

class LongIdList(
    longIds: ArrayList<Long>
)
