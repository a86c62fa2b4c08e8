/*
 * Wraps a value of type T with a SUCCESS, ERROR or LOADING status, an optional message and a
 * numeric code.
 */
package com.flutterwave.ravemerchantapp

data class Resource<out T> (
        val status: Status,
        val data: T?,
        val message: String?,
        val code:Int = 0) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, 0)

        /**
         * Only error sets a message; each factory sets code to 0.
         */
        fun <T> error(msg: String, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg, 0)
        }

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null, 0)

    }
}
