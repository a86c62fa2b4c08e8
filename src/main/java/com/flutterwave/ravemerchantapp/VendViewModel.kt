/*
 * Holds the vend screen's state as LiveData, fed from lazily built shared-preferences, Room and
 * network repositories. Logout clears the stored session, inventory and cart, then sets logOutLd
 * to true for observers. fetchVend and fetchMerchantName copy stored values into their LiveData.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import com.flutterwave.ravemerchantapp.db.DaoAccess
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.db.SqlRepo
import com.flutterwave.ravemerchantapp.responses.UserDataCompany

class VendViewModel(val app: Application) : AndroidViewModel(app) {
    val logOutLd = MutableLiveData<Boolean>()
    val merchantNameLd = MutableLiveData<String>()
    val userLd = MutableLiveData<UserDataCompany>()
    val merchantFeeLd = MediatorLiveData<Boolean>()

    val sharedPrefsRepo : SharedPrefsRepo by lazy {
        SharedPrefsRepo(app.applicationContext)
    }

    /**
     * dbRepo pulls in dao on first use, which opens the database through RaveDb.getDatabase.
     */
    val dbRepo: SqlRepo by lazy { SqlRepo(app.applicationContext, dao) }
    val dao: DaoAccess by lazy { RaveDb.getDatabase(app.applicationContext).daoAccess() }
    val repo : NetworkRepo by lazy { NetworkRepo() }

    fun onLogOutClicked() {
        sharedPrefsRepo.logOut()
        dbRepo.clearInventory()
        dbRepo.clearCart()
        logOutLd.value = true
    }

    fun fetchVend() {
        val data = sharedPrefsRepo.fetchLoginResponse()
        // Nothing is posted when no login response or company is stored, so observers keep their
        // last value.
        data?.company?.let { userLd.value = it }
    }

    fun fetchMerchantName() {
        val name = sharedPrefsRepo.fetchMerchantName()
        if (name != null) {
            merchantNameLd.value = name
        }
    }

}
