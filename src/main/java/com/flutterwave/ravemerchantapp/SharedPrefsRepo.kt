package com.flutterwave.ravemerchantapp

/**
 * Renaming either string changes every lookup that uses it.
 */
const val SHARED_PREFS_KEY = "shared prefs key"

const val STICKY_SHARED_PREFS_KEY = "sticky shared prefs key"
