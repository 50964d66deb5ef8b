/*
 * Lists three post actions, in ordinal order: share, repost and delete.
 */
package com.zendeto.profileanalyzer.options

enum class PostAction {
    SHARE,
    REPOST,
    DELETE
}
