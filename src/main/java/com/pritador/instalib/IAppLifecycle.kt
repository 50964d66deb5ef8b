package com.pritador.instalib

import androidx.annotation.Keep

/**
 * Told by the host app whether one of its screens is showing: true while the app is in the foreground.
 */
@Keep
interface IAppLifecycle {
    /**
     * Declared as a val: the SDK only reads it, and the host app decides its value.
     */
    val currentState: Boolean
}
