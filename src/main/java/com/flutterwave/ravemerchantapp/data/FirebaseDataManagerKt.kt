/*
 * Converts a possibly null Firestore exception to a message via Utils.
 */
@file:JvmName("FirebaseDataManagerKt")

package com.flutterwave.ravemerchantapp.data

import com.flutterwave.ravemerchantapp.Utils

internal fun Exception?.toFirebaseError(): String?{
    return Utils.parseErrorFromFireBase(this)
}
