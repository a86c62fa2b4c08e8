/*
 * Three-state enum tagging a result as succeeded, failed or loading.
 */
package com.flutterwave.ravemerchantapp

enum class Status { SUCCESS, ERROR, LOADING }
