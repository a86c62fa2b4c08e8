/*
 * Holds one product as a row in the Room table Inventory, keyed by id, with every other column
 * kept as text.
 */
package com.flutterwave.ravemerchantapp.responses

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "Inventory")
data class Product(
    @PrimaryKey
    val id: String,
    val product_description: String? = "",
    var ref: String,
    var product_name: String,
    var product_amount: String,
    val product_quantity: String,
    val product_thumbnail: String,
    val product_image: String,
    var name_lowercase: String
) {
    /**
     * Room skips this no-argument constructor, which fills every field with an empty string.
     */
    @Ignore
    constructor() : this("", "", "", "", "", "", "", "", "")
}
