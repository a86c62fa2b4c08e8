package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Tx
import com.google.gson.Gson

/**
 * onInit loads the stored temporary transaction. If none is stored, no LiveData is set. Items are
 * posted as null when meta is null.
 */
class TxDetailsViewModel(application: Application) : AndroidViewModel(application) {
    val txItemsLd = MutableLiveData<Pair<String, List<CartItem>>>()
    val txRefLd = MutableLiveData<String>()
    val totalLd = MutableLiveData<String>()
    val feesLd = MutableLiveData<String>()
    val sharedPrefsRepo by lazy { SharedPrefsRepo(application.applicationContext)}
    val gson by lazy { Gson()  }
    fun onInit() {
        val tx = sharedPrefsRepo.fetchTempTx()
        if (tx != null) {
            txRefLd.value = tx.transaction_reference
            totalLd.value = tx.currency + " " + Utils.commarize(tx.amount)
            // A missing fee is shown as zero rather than leaving the field empty.
            feesLd.value = tx.currency + " " + Utils.commarize(tx.rave_fee ?: "0")
            val meta = tx.meta
            if (meta != null) {
                val cartItems = arrayListOf<CartItem>()
                // Each meta entry names its item under "_key"; the item's value is stored under that name
                meta.forEach {
                    if (it.containsKey("_key"))
                        // Entries without "_key" are skipped. A key whose value is absent gets an
                        // empty string instead of failing.
                        cartItems.add(CartItem("", it["_key"] ?: "", it[it["_key"] ?: ""] ?: "", "", 0))
                }
                txItemsLd.value = Pair(tx.currency, cartItems)
            } else txItemsLd.value = null
        }
    }
}
