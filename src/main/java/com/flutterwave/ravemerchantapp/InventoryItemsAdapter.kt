package com.flutterwave.ravemerchantapp

/**
 * These view type ids tell the add-item row apart from regular item rows, so the two must differ.
 */
const val ADD_ITEM_VIEWTYPE = 101
const val ITEM_VIEWTYPE = 202
