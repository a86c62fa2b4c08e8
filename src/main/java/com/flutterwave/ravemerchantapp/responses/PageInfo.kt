/*
 * Paging counters, each nullable, so any one of them may be missing from a reply.
 */
package com.flutterwave.ravemerchantapp.responses

data class PageInfo(
    val total: Int?,
    val current_page: Int?,
    val total_pages: Int?
)
