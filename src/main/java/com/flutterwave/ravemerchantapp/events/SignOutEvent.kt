/*
 * Holds no fields, so only its type carries meaning where used.
 */
package com.flutterwave.ravemerchantapp.events

class SignOutEvent
