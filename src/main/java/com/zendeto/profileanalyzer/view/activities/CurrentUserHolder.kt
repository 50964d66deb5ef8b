package com.zendeto.profileanalyzer.view.activities

import com.pritador.instalib.database.models.AppUserModel

/**
 * The signed-in account: the SDK's default account, set when the SDK is ready and on login or switch.
 */
object CurrentUserHolder {
    /**
     * Null until an account is set, and again after logging out of the last account.
     */
    var currentUser: AppUserModel? = null
}
