package com.pritador.instalib.repositories

import androidx.lifecycle.t

/**
 * Passes the list straight to data, on whatever thread the caller is on.
 */
internal fun deliverTagYouUsers(data: t<Any?>, user: List<*>) {
    data.o(user)
}
