package com.flutterwave.ravemerchantapp.db

import android.arch.lifecycle.LiveData
import android.content.Context

import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product

import org.jetbrains.anko.doAsync

/**
 * Every write is run off the main thread, where Room refuses queries; callers return before the
 * write finishes.
 */
class SqlRepo(context: Context, val raveDb: DaoAccess) {

    /**
     * Each read calls the DAO again and gets a fresh LiveData, so keep one reference to observe.
     */
    val inventoryItems: LiveData<List<Product>>
        get() = raveDb.getInventoryItems()
    val cartItems: LiveData<List<CartItem>>
        get() = raveDb.getCartItems()

    fun insertProduct(item: Product) {
        doAsync {
            raveDb.insertProduct(item)
        }
    }

    fun insertCartItem(item: CartItem) {
        doAsync {
            raveDb.insertCartItem(item)
        }
    }

    fun removeProductById(id: String) {
        doAsync {
            raveDb.removeProductById(id)
        }
    }

    /**
     * The argument is a productId, so this removes every cart row for that product.
     */
    fun removeCartItemById(id: String) {
        doAsync {
            raveDb.removeCartItemById(id)
        }
    }

    fun updateProduct(item: Product) {
        doAsync {
            raveDb.updateProduct(item)
        }
    }

    fun updateCart(item: CartItem) {
        doAsync {
            raveDb.updateCartItem(item)
        }
    }

    fun clearCart() {
        doAsync {
            raveDb.clearCart()
        }
    }

    fun clearInventory() {
        doAsync {
            raveDb.clearInventory()
        }
    }

    fun addProducts(products: List<Product>?) {
        doAsync {
            raveDb.insertProducts(products)
        }

    }
}
