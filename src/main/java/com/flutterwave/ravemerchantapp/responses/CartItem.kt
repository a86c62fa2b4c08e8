/*
 * Room entity for the Cart table; the default id of 0 makes Room generate a new key on each
 * insert.
 */
package com.flutterwave.ravemerchantapp.responses

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "Cart")
data class CartItem (
    val productId: String,
    val name: String,
    val price: String,
    val quantityInStock: String,
    val qty: Int,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
