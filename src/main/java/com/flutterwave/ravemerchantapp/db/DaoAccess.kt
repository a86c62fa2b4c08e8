/*
 * Declares the Room queries for the Cart and Inventory tables. Inserts replace a row whose primary
 * key already exists, and both reads return LiveData that emits again after its table changes.
 */
package com.flutterwave.ravemerchantapp.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product

@Dao
interface DaoAccess {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProduct(item: Product)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProducts(products: List<Product>?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCartItem(item: CartItem)

    @Query("DELETE FROM Inventory WHERE id = :id")
    fun removeProductById(id: String)

    /**
     * Matches on productId rather than the generated key, so every cart row for that product is
     * removed.
     */
    @Query("DELETE FROM Cart WHERE productId = :productId")
    fun removeCartItemById(productId: String)

    @Query("DELETE FROM Inventory")
    fun clearInventory()

    @Query("DELETE FROM Cart")
    fun clearCart()

    @Update
    fun updateProduct(item: Product)

    @Update
    fun updateCartItem(item: CartItem)

    @Query("SELECT * from Cart")
    fun getCartItems(): LiveData<List<CartItem>>

    @Query("SELECT * from Inventory")
    fun getInventoryItems(): LiveData<List<Product>>

}
