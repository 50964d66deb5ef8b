/*
 * Declares an empty class with no members and no constructor parameters.
 */
package com.zendeto.profileanalyzer.idlists

class IdListHolder
