/*
 * Backs the cart screens in two modes and publishes its results through LiveData fields that the
 * UI observes. The plain mode keeps the cart in shared preferences as a map from product id to
 * quantity and matches each id against the saved store items to build rows and a total. Vend mode
 * reads cart rows from the database, one row per unit, and groups them by product id. Call onInit
 * or onInitVend first so that countryLd is set before any total is published. In vend mode, an
 * edit passes the chosen item through a temporary copy in shared preferences, from
 * onProductSelectedVend to onSaveClicked or onRemoveCurrentItem.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.db.SqlRepo
import com.flutterwave.ravemerchantapp.responses.CartItem

class CartViewModel(val app: Application) : AndroidViewModel(app) {
    val cartItemsLd = MediatorLiveData<List<CartItem>>()
    val cartCountLd = MutableLiveData<String>()
    val cartItemDeetsLd = MutableLiveData<CartItem>()
    val totalLd = MutableLiveData<Pair<String, String>>()
    val toastLd = MutableLiveData<String>()
    val cartClearedLd = MutableLiveData<Boolean>()
    val navToDongle = MutableLiveData<String>()
    val showUpdateCartItemLd = MutableLiveData<CartItem>()
    val cartItemRemovedLd = MutableLiveData<String>()
    val cartItemUpdatedLd = MutableLiveData<String>()
    val countryLd = MutableLiveData<String>()

    val sharedPrefsRepo by lazy { SharedPrefsRepo(app.applicationContext) }
    val dbRepo by lazy { SqlRepo(app.applicationContext, dao) }
    val dao by lazy { RaveDb.getDatabase(app.applicationContext).daoAccess() }
    // One cart rows source, so a repeated onInitVend replaces it rather than adding another
    val cartRowsLd by lazy { dbRepo.cartItems }

    fun onInit() {
        fetchCurrency()
        fetchItems()
    }

    private fun fetchCurrency() {
        // This is null when no login response is saved, and totals then fall back to "NG".
        countryLd.value = sharedPrefsRepo.fetchLoginResponse()?.company?.country
    }

    fun onInitVend() {
        fetchCurrency()
        // LiveData hands its latest value to new observers, so this reset stops an earlier true
        // from being delivered again.
        cartClearedLd.value = false
        fetchItemsVend()
    }

    private fun fetchItemsVend() {
        // MediatorLiveData rejects the same source added again with a different observer, and each
        // call builds a new Observer, so the old link must be removed first.
        cartItemsLd.removeSource(cartRowsLd)
        cartItemsLd.addSource(cartRowsLd, Observer {
            it?.let {
                // This counts raw rows, which are units, so two rows of one product count as 2.
                cartCountLd.value = it.size.toString()
                val groupByProductId = it.groupBy { it.productId }
                val final = mutableListOf<CartItem>()
                var total = 0.0
                // For example, three rows of a product priced 500 and one row priced 200 give two
                // items with qty 3 and 1, a count of "4" and a total of 1700.0.
                groupByProductId.forEach { (productId, rows) ->
                    val first = rows.first()
                    val cartItem = CartItem(
                        productId = productId,
                        name = first.name,
                        price = first.price,
                        quantityInStock = first.quantityInStock,
                        qty = rows.size
                    )
                    final.add(cartItem)
                    total += (rows.size.toDouble() * first.price.toDouble())
                }
                cartItemsLd.value = final
                // The total is sent as Double text, such as "1700.0".
                totalLd.value = Pair(countryLd.value ?: "NG", total.toString())
            }
        })
    }

    fun fetchItems() {
        val cartItems = sharedPrefsRepo.fetchCartItems()
        if (cartItems != null) {
            val storeItems = sharedPrefsRepo.fetchStoreItems()
            val final = mutableListOf<CartItem>()
            var total = 0.0
            // Cart ids with no matching store item are skipped, so an empty cart totals 0.0.
            cartItems.forEach { (id, qty) ->
                storeItems?.filter { it.id == id }?.firstOrNull()?.let {
                    final.add(CartItem(it.id, it.product_name, it.product_amount, it.product_quantity, qty))
                    total += (it.product_amount.toDouble() * qty.toDouble())
                }
            }
            // Here the total is published before the rows, while the vend path publishes the rows
            // first.
            totalLd.value = Pair(countryLd.value ?: "NG", total.toString())
            cartItemsLd.value = final
        } else {
            // A missing cart map leaves totalLd at whatever value it last had.
            cartItemsLd.value = emptyList()
        }
    }

    fun onProductSelected(product: CartItem) {
        cartItemDeetsLd.value = product
    }

    fun onProductSelectedVend(product: CartItem) {
        showUpdateCartItemLd.value = product
        sharedPrefsRepo.saveTempCartItem(product)
    }

    fun onItemDeleted(item: CartItem) {
        val cartItems = sharedPrefsRepo.fetchCartItems()
        // An empty or missing map is left alone. Otherwise the entry is removed, saved, and the
        // rows are rebuilt.
        if (cartItems != null && cartItems.isNotEmpty()) {
            cartItems.remove(item.productId)
            sharedPrefsRepo.saveCartItem(cartItems)
            fetchItems()
        }
    }

    fun onQtySelected(qty: String, item: CartItem) {
        val cartItems = sharedPrefsRepo.fetchCartItems()
        if (cartItems != null) {
            // A non-numeric qty such as "abc" is ignored, and "0" is stored as quantity 0 rather
            // than removing the entry.
            if (cartItems.isNotEmpty() && qty.toIntOrNull() != null) {
                cartItems[item.productId] = qty.toInt()
                sharedPrefsRepo.saveCartItem(cartItems)
                fetchItems()
            }
        }
    }

    fun onCheckoutClicked() {
        val cartItems = sharedPrefsRepo.fetchCartItems()
        if (cartItems != null) {
            val storeItems = sharedPrefsRepo.fetchStoreItems()
            var total = 0.0
            cartItems.forEach { (id, qty) ->
                storeItems?.filter { it.id == id }?.firstOrNull()?.let {
                    total += (it.product_amount.toDouble() * qty.toDouble())
                }
            }
            sharedPrefsRepo.saveCurrentTotal(total.toString())
            // The total is saved even when the cart is empty. Navigation happens whenever the map
            // has entries, even if no store item matches and the total is 0.0. The toast shows
            // only when the map is empty.
            if (total > 0 || cartItems.isNotEmpty()) navToDongle.value =
                total.toString() else toastLd.value =
                "Your cart is empty. Add some items to proceed"
        }

    }

    fun onClearCartClicked() {
        dbRepo.clearCart()
        cartClearedLd.value = true
    }

    fun onCheckoutVendClicked() {
        // Reuses the last published total text. Nothing happens when it is unset or cannot be
        // parsed.
        totalLd.value?.second?.toDoubleOrNull()?.run {
            if (this > 0) {
                sharedPrefsRepo.saveCurrentTotal(this.toString())
                navToDongle.value = this.toString()
            } else {
                toastLd.value =
                    "Your cart is empty. Add item to cart to continue"
            }
        }
    }

    /**
     * A count of 0 removes the item. Any other count deletes every row for the product and inserts
     * count copies, so 3 leaves three rows, which group back to qty 3.
     */
    fun onSaveClicked(count: Int) {
        if (count == 0) {
            onRemoveCurrentItem()
        } else {
            sharedPrefsRepo.fetchTempCartItem()?.let {

                dbRepo.removeCartItemById(it.productId)

                for (i in 0 until count) {
                    dbRepo.insertCartItem(it)
                }

                cartItemUpdatedLd.value = "${it.name.capitalize()} updated"
            }
        }
    }

    fun onRemoveCurrentItem() {
        // Does nothing when no temporary item has been saved.
        sharedPrefsRepo.fetchTempCartItem()?.let {
            dbRepo.removeCartItemById(it.productId)
            cartItemRemovedLd.value = "${it.name.capitalize()} removed"
        }
    }
}
