/*
 * Backs an inventory dashboard: each action reads the merchant id from SharedPrefsRepo, calls
 * FirebaseDataManager, and publishes the callback result to LiveData. Product lists go to storeLd,
 * messages to toastLd, and progressIndicatorLd is true while an update, delete or fetch is
 * pending. A product must be chosen with onProductSelectedVend before updateProduct or
 * removeProduct do anything. If no merchant id is stored, every action returns without a message.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData

import com.flutterwave.ravemerchantapp.data.FirebaseDataManager
import com.flutterwave.ravemerchantapp.db.DaoAccess
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.db.SqlRepo
import com.flutterwave.ravemerchantapp.responses.Product

class InventoryDashboardViewModel(app: Application) : AndroidViewModel(app) {

    val storeLd = MediatorLiveData<List<Product>>()
    val toastLd = MutableLiveData<String>()
    val displayProductLd = MutableLiveData<Product>()
    val countryLd = MutableLiveData<String>()
    val progressIndicatorLd = MutableLiveData<Boolean>()

    //region setup data source
    val dbRepo: SqlRepo by lazy {
        SqlRepo(context = app.applicationContext, dao = dao)
    }

    val dao: DaoAccess by lazy { RaveDb.getDatabase(context = app.applicationContext).daoAccess() }

    val sharedPrefsRepo: SharedPrefsRepo by lazy {
        SharedPrefsRepo(
            context = app.applicationContext
        )
    }

    val networkRepo: NetworkRepo by lazy {
        NetworkRepo()
    }

    val firebaseMgr: FirebaseDataManager by lazy {
        FirebaseDataManager()
    }
    //endregion setup data source

    fun onSearch(typedString: String) {

        // With no stored merchant id, the search ends here and observers get no result and no
        // toast.
        val merchantId = sharedPrefsRepo.fetchMerchantId() ?: return

        firebaseMgr.searchProducts(
            merchantId,
            typedString
        ) { results, error ->
            if (null == error) {
                // The equality check skips the assignment when the results equal the current list,
                // so observers are not notified again for unchanged data.
                if (storeLd.value != results) {
                    storeLd.value = results
                }
            } else {
                toastLd.value = error
            }
        }
    }

    fun updateProduct(title: String, price: String) {

        displayProductLd.value?.copy()?.let {
            val merchantId = sharedPrefsRepo.fetchMerchantId() ?: return
            // This is set only after the merchant id check, so an early return never leaves the
            // indicator on; the callback clears it on both success and failure.
            progressIndicatorLd.value = true

            // This edits a copy: the shown Product is also in storeLd's list, which edited in place
            // would equal the stored result, so the list would never refresh.
            it.product_name = title
            it.product_amount = price

            firebaseMgr.updateProduct(merchantId, it) { success, error ->

                progressIndicatorLd.value = false

                if (success) {
                    toastLd.value = "success"
                } else {
                    toastLd.value = error
                }
            }
        }
    }

    fun removeProduct() {
        // With no selected product, nothing happens; the selection is kept after a delete.
        displayProductLd.value?.let {

            val merchantId = sharedPrefsRepo.fetchMerchantId() ?: return
            progressIndicatorLd.value = true

            firebaseMgr.deleteProduct(merchantId, it.id) { success, error ->

                progressIndicatorLd.value = false

                if (success) {
                    toastLd.value = "success"
                } else {
                    toastLd.value = error
                }
            }
        }
    }

    fun fetchItemsVend() {

        val merchantId = sharedPrefsRepo.fetchMerchantId() ?: return
        progressIndicatorLd.value = true

        firebaseMgr.fetchInventory(merchantId) { productList, error ->

            progressIndicatorLd.value = false

            if (null == error) {
                if (storeLd.value != productList) {
                    storeLd.value = productList
                }
            } else {
                toastLd.value = error
            }
        }
    }

    fun onProductSelectedVend(product: Product) {
        displayProductLd.value = product
    }

    /**
     * Only the country is loaded here; inventory must be requested separately with fetchItemsVend.
     */
    fun onInit() {
        fetchCurrency()
    }

    private fun fetchCurrency() {
        // This is null when there is no stored login response or it has no company.
        countryLd.value = sharedPrefsRepo.fetchLoginResponse()?.company?.country
    }

    override fun onCleared() {
        super.onCleared()
        // Reading firebaseMgr creates the manager here if nothing accessed it before.
        firebaseMgr.inventoryListener?.remove()
    }
}
