/*
 * Declares a view model that has no state or behavior.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.ViewModel

class InventoryViewModel  : ViewModel()
