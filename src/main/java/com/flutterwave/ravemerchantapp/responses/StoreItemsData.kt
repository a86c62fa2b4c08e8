/*
 * Holds a nullable product list, so readers must handle a missing list.
 */
package com.flutterwave.ravemerchantapp.responses

data class StoreItemsData(val igrefs: List<Product>?)
