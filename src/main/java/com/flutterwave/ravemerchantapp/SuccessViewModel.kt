/*
 * Gives the success screen one action, clearing the cart, which goes through a repository built
 * over the database DAO.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.flutterwave.ravemerchantapp.db.DaoAccess
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.db.SqlRepo

class SuccessViewModel(val app: Application):AndroidViewModel(app) {

    /**
     * This is lazy, so the dao declared below is initialised on its first access here.
     */
    val dbRepo:SqlRepo by lazy { SqlRepo(app.applicationContext, dao) }
    val dao:DaoAccess by lazy { RaveDb.getDatabase(app.applicationContext).daoAccess() }

    fun clearCart() {
        dbRepo.clearCart()
    }
}
