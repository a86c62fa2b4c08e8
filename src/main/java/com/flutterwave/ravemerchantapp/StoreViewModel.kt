/*
 * Backs the store screen: products come from a shared-prefs cache or from the merchant's Firebase
 * inventory and are published through storeLd. The cart lives in cartLd as a map from product id
 * to quantity and is saved to shared prefs on pause and before leaving for the cart or payment
 * screens. A separate vend path writes selected products to the Room-backed SqlRepo instead.
 * Repositories and managers are created lazily from the application context, so nothing touches
 * storage until first use. onInit should run before products are selected so the saved cart is
 * restored first.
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
import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product

class StoreViewModel(val app: Application) : AndroidViewModel(app) {


    /**
     * Built from the application context, so the database outlives any activity; dbRepo depends on
     * this DAO.
     */
    val dao: DaoAccess by lazy {
        RaveDb.getDatabase(app.applicationContext).daoAccess()
    }

    val dbRepo: SqlRepo by lazy {
        SqlRepo(app.applicationContext, dao)
    }

    val repo: NetworkRepo by lazy {
        NetworkRepo()
    }

    val firebaseMgr: FirebaseDataManager by lazy {
        FirebaseDataManager()
    }

    val sharedPrefsRepo: SharedPrefsRepo by lazy {
        SharedPrefsRepo(app.applicationContext)
    }

    val storeLd = MediatorLiveData<List<Product>>()
    val toastLd = MutableLiveData<String>()
    val itemAddedLd = MutableLiveData<Boolean>()
    val progressIndicatorLd = MutableLiveData<Boolean>()
    val collectPayLd = MutableLiveData<Boolean>()
    val viewCartLd = MutableLiveData<Boolean>()
    val cartToastLd = MutableLiveData<String>()
    /**
     * The same HashMap instance is mutated in place and then reassigned, because mutation alone
     * emits nothing to observers.
     */
    val cartLd = MutableLiveData<HashMap<String, Int>>()
    val cartCountLd = MediatorLiveData<List<CartItem>>()
    val countryLd = MutableLiveData<String>()


    /**
     * Shows only cached items; when nothing is cached, storeLd keeps its current value.
     */
    fun fetchItems() {
        sharedPrefsRepo.fetchStoreItems()?.let {

            storeLd.value = it
        }
    }

    /**
     * Example: a product already in the cart with quantity 2 becomes 3 and the toast reads "name -
     * 3"; with no cart yet, a new map holding that product at 1 is created.
     */
    fun onProductSelected(product: Product) {
        val cart = cartLd.value
        if (cart != null) {
            if (cart.containsKey(product.id)) {
                cart[product.id] = (cart[product.id] ?: 0) + 1
                cartToastLd.value = "${product.product_name} - ${cart[product.id]}"
            } else {
                cart[product.id] = 1
                cartToastLd.value = "${product.product_name} - 1"
            }
            // Reassigning the mutated map is what notifies cart observers.
            cartLd.value = cart
        } else {
            cartLd.value = hashMapOf(product.id to 1)
            cartToastLd.value = "${product.product_name} - 1"
        }

    }

    /**
     * Each call inserts one CartItem with quantity 1 and leaves cartLd untouched.
     */
    fun onProductSelectedVend(product: Product) {

        dbRepo.insertCartItem(CartItem(product.id, product.product_name, product.product_amount, "", 1))
    }

    fun onPause() {

        // The cart may still be null here if nothing was ever selected or restored.
        sharedPrefsRepo.saveCartItem(cartLd.value)
    }

    fun onViewCartClicked() {
        sharedPrefsRepo.saveCartItem(cartLd.value)
        viewCartLd.value = true
        onCleared()
    }

    fun onCollectPaymentClicked() {
        sharedPrefsRepo.saveCartItem(cartLd.value)
        collectPayLd.value = true
        onCleared()
    }

    /**
     * Clearing the toasts first stops LiveData from redelivering the last message to a newly
     * attached observer.
     */
    fun onInit() {
        toastLd.value = null
        cartToastLd.value = null
        fetchCurrency()
        cartLd.value = sharedPrefsRepo.fetchCartItems()
    }

    fun onInitVend() {
        fetchCurrency()

    }

    private fun fetchCurrency() {
        // Null when no login response is stored or it carries no company.
        countryLd.value = sharedPrefsRepo.fetchLoginResponse()?.company?.country
    }

    fun fetchItemsVend() {
        fetchItemsFromRave()
    }

    /**
     * Does nothing without a stored merchant id; otherwise the progress flag is raised until the
     * callback returns.
     */
    fun fetchItemsFromRave() {
        val merchantId = sharedPrefsRepo.fetchMerchantId()
        if (merchantId != null) {
            progressIndicatorLd.value = true
            firebaseMgr.fetchInventory(merchantId) { items, error ->
                progressIndicatorLd.value = false
                error?.let {
                    toastLd.value = it
                } ?: run {
                    sharedPrefsRepo.saveStoreItems(items)
                    if (storeLd.value != items) {
                        storeLd.value = items
                    }
                }
            }
        }
    }

    fun addToInventory(name: String, price: String) {
        // Appending the current time in milliseconds gives the same name a different id on each
        // call.
        val id = Utils.hashString(name.plus(System.currentTimeMillis().toString()))
        val product = Product(id, "", "", name, price, "100", "", "", name.toLowerCase())
        val merchantId = sharedPrefsRepo.fetchMerchantId()
        merchantId?.let {
            progressIndicatorLd.value = true
            firebaseMgr.addProduct(merchantId, product) { status, error ->
                progressIndicatorLd.value = false
                if (status) {
                    itemAddedLd.value = true
                    toastLd.value = "success"
                } else {
                    itemAddedLd.value = false
                    toastLd.value = error
                }
            }

        }
    }

    /**
     * Removes the Firebase inventory listener when one is registered.
     */
    override fun onCleared() {
        super.onCleared()
        firebaseMgr.inventoryListener?.remove()
    }
}
