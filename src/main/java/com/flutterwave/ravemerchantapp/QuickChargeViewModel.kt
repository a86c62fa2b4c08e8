/*
 * Supplies the currency for the fragment's hint and persists the entered total. onInit derives the
 * currency from the saved login response's company country, and onEnterClicked stores the total as
 * a string.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

class QuickChargeViewModel(val app: Application) : AndroidViewModel(app) {
    val sharedPrefsRepo: SharedPrefsRepo by lazy {
        SharedPrefsRepo(app.applicationContext)
    }

    val currencyLd = MutableLiveData<String>()

    fun onEnterClicked(total: Int) {

        sharedPrefsRepo.saveCurrentTotal(total.toString())
    }

    fun onInit() {
        fetchCurrency()
    }

    private fun fetchCurrency() {
        // A missing login response or company passes a null country to Utils.
        currencyLd.value = Utils.getCurrencyFromCountry(sharedPrefsRepo.fetchLoginResponse()?.company?.country)
    }

}
