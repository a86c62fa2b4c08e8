/*
 * Wraps DaoAccess for callers: each write is handed to a background thread with Anko's doAsync and
 * returns at once, while reads return the DAO's LiveData, which Room loads off the main thread.
 */
package com.flutterwave.ravemerchantapp.db

import android.arch.lifecycle.LiveData
import android.content.Context

import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product

import org.jetbrains.anko.doAsync

class SqlRepo(context: Context, val dao: DaoAccess) {

    /**
     * The getter queries the DAO on each access, so every read yields a new LiveData object.
     */
    val inventoryItems: LiveData<List<Product>>
        get() = dao.getInventoryItems()
    val cartItems: LiveData<List<CartItem>>
        get() = dao.getCartItems()

    fun insertProduct(item: Product) {
        doAsync {
            dao.insertProduct(item)
        }
    }

    fun insertCartItem(item: CartItem) {
        doAsync {
            dao.insertCartItem(item)
        }
    }

    fun removeProductById(id: String) {
        doAsync {
            dao.removeProductById(id)
        }
    }

    /**
     * The id is matched as a productId, so all cart rows for that product are deleted.
     */
    fun removeCartItemById(id: String) {
        doAsync {
            dao.removeCartItemById(id)
        }
    }

    fun updateProduct(item: Product) {
        doAsync {
            dao.updateProduct(item)
        }
    }

    fun updateCart(item: CartItem) {
        doAsync {
            dao.updateCartItem(item)
        }
    }

    fun clearCart() {
        doAsync {
            dao.clearCart()
        }
    }

    fun clearInventory() {
        doAsync {
            dao.clearInventory()
        }
    }

    fun addProducts(products: List<Product>?) {
        doAsync {
            dao.insertProducts(products)
        }

    }
}
