/*
 * Reads and writes a merchant's products in Firestore, with the merchant id as the collection name
 * and the product id as the document id. Each method runs asynchronously and reports through a
 * callback, with the result first and an error message second. Writes store a lowercased copy of
 * product_name in name_lowercase, which searchProducts range-queries for prefix search.
 * fetchInventory keeps one live snapshot listener in inventoryListener.
 */
package com.flutterwave.ravemerchantapp.data

import com.flutterwave.ravemerchantapp.responses.Product
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class FirebaseDataManager {
    val mDatabase : FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    // The inventory listener of the last fetchInventory; its remove() stops the updates
    var inventoryListener: ListenerRegistration? = null

    fun searchProducts(merchantId: String, query: String, callback: (List<Product>?, String?) -> Unit) {
        // An empty query gives the lower bound "", so every document with a name_lowercase field
        // matches; the else branch would fail on last() of an empty string.
        if (query.isEmpty()) {
            FirebaseFirestore.getInstance().collection(merchantId)
                    .whereGreaterThanOrEqualTo("name_lowercase", query.toLowerCase()).get()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            task.result?.let {
                                callback(it.toObjects(Product::class.java), null)
                            } ?: run { callback(null, "an error occurred") }
                        } else {
                            callback(null, task.exception.toFirebaseError())
                        }
                    }
        } else {
            // exclusive upper bound: the query with its last character bumped by one
            val end = query.toLowerCase().let { it.dropLast(1) + (it.last() + 1) }
            // For "cof" the bound is "cog", so names in [cof, cog) match, that is, those starting
            // with "cof"; case is ignored only because both sides are lowercased.
            FirebaseFirestore.getInstance().collection(merchantId)
                    .whereGreaterThanOrEqualTo("name_lowercase", query.toLowerCase())
                    .whereLessThan("name_lowercase", end).get()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            task.result?.let {
                                callback(it.toObjects(Product::class.java), null)
                            } ?: run { callback(null, "an error occurred") }
                        } else {
                            callback(null, task.exception.toFirebaseError())
                        }
                    }
        }
    }

    fun updateProduct(merchantId: String, product: Product, callback: (Boolean, String?) -> Unit) {
        // A null product_name throws here before any write; addProduct repeats this assignment.
        product.name_lowercase = product.product_name!!.toLowerCase()
        return addProduct(merchantId, product, callback)
    }

    /**
     * On success the callback gets true with "success"; on failure, false with the parsed
     * Firestore error.
     */
    fun deleteProduct(merchantId: String, productId: String, callback: (Boolean, String?) -> Unit) {
        FirebaseFirestore.getInstance()
                .collection(merchantId)
                .document(productId).delete()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) callback(true, "success") else callback(false, task.exception.toFirebaseError())
                }
    }

    fun addProduct(merchantId: String, product: Product, callback: (Boolean, String?) -> Unit) {
        product.name_lowercase = product.product_name!!.toLowerCase()
        // set() overwrites the whole document at product.id, so adding an existing id replaces
        // that product, which is how updateProduct works.
        FirebaseFirestore.getInstance().collection(merchantId).document(product.id).set(product)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) callback(true, "success") else callback(false, task.exception.toFirebaseError())
                }
    }

    fun fetchInventory(merchantId: String, callback: (List<Product>?, String?) -> Unit) {
        // The listener stays registered, and the callback runs again on every change to the
        // collection, until the next fetch replaces it or inventoryListener is removed.
        inventoryListener?.remove()
        inventoryListener = FirebaseFirestore.getInstance().collection(merchantId).addSnapshotListener { snapshot, error ->
            if (error != null)  callback(null, error.toFirebaseError())
            else {
                snapshot?.let {
                    // Each event maps every document in the collection to a Product and passes the
                    // full list, not just the changes.
                    val list = it.toObjects(Product::class.java)
                    callback(list, null)
                } ?: run {
                    callback(null, "an error occurred")
                }
            }
        }

    }

}
