package com.flutterwave.ravemerchantapp

/**
 * The wrapped value is handed out once through getContentIfNotHandled; peekContent still returns
 * it afterwards.
 */
open class SingleLiveEvent<T>(private val content: T) {
    var hasBeenHandled: Boolean = false
        private set

    // Hands out the content only on the first call, null afterwards
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
