/*
 * Store reply holding a business name, a currency, a top-level product list and another list
 * nested under data.
 */
package com.flutterwave.ravemerchantapp.responses

data class StoreItemsResponse(
        val business_name: String?,
        var data: StoreItemsData?,
        val products: List<Product>?,
        val curr: String
)
