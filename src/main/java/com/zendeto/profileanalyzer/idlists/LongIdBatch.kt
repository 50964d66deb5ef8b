/*
 * Declares a class whose constructor takes a list of Long values without keeping it as a property.
 */
package com.zendeto.profileanalyzer.idlists

import java.util.ArrayList

class LongIdBatch(
    longList: ArrayList<Long>
)
