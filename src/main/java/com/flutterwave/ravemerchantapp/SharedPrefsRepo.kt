/*
 * Persists app state as Gson JSON strings in two private SharedPreferences files, one entry per
 * key constant. Each public save/fetch pair goes through genericSave and genericFetch on the main
 * file, which logOut wipes. Only the business email goes through the sticky variants, so it
 * outlives logout. Fetches return null when a key is absent or its JSON cannot be parsed into the
 * requested type, so callers must handle null for every value.
 */
package com.flutterwave.ravemerchantapp

import android.content.Context
import android.content.SharedPreferences
import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.LinkedAccountsData
import com.flutterwave.ravemerchantapp.responses.MerchantFeeResolveData
import com.flutterwave.ravemerchantapp.responses.Product
import com.flutterwave.ravemerchantapp.responses.SubAccount
import com.flutterwave.ravemerchantapp.responses.Tx
import com.flutterwave.ravemerchantapp.responses.UserData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

const val SHARED_PREFS_KEY = "shared prefs key"

const val STICKY_SHARED_PREFS_KEY = "sticky shared prefs key"

class SharedPrefsRepo(val context: Context) {

    /**
     * Each key string names one stored entry; renaming one leaves previously saved data
     * unreachable under the old key.
     */
    val LOGIN_BODY_KEY = "login body key"
    val PRODUCTS_KEY = "products key"
    val CART_KEY = "cart key"
    val FEE_KEY = "fee key"
    val MERCHANT_ID_KEY = "merchant id key"
    val TOTAL_KEY = "total key"
    val TEMP_CART_ITEM_KEY = "TEMP CART ITEM key"
    val LINKED_ACCOUNTS_KEY = "LINKED_ACCOUNTS_KEY key"
    val BT_MAC_KEY = "bt mac key"
    val SUBACCOUNTS_KEY = "subaccounts key"
    val MERCHANT_NAME_KEY = "merchant name key"
    val CAN_NAV_TO_APP_KEY = "can nav to app key"
    val TX_KEY = "tx key"
    val STICKY_EMAIL_SAVE = "sticky email save"

    private val gson by lazy { Gson() }

    private val sharedPrefs by lazy { context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE) }
    /**
     * One editor is created lazily and reused for every write; each write calls apply, which
     * commits asynchronously.
     */
    private val editor by lazy { sharedPrefs.edit() }

    // Kept apart from sharedPrefs so that logOut() does not clear it
    private val stickySharedPrefs by lazy { context.getSharedPreferences(STICKY_SHARED_PREFS_KEY, Context.MODE_PRIVATE) }
    private val stickyEditor by lazy { stickySharedPrefs.edit() }

    /**
     * Stores t as a JSON string under key in the main file; a null t is written as the JSON text
     * null.
     */
    private fun <T> genericSave(t: T, key: String) {
        val type = object : TypeToken<T>() {}.type
        val json = Gson().toJson(t, type)
        editor.putString(key, json).apply()
    }

    /**
     * The reified T lets the TypeToken carry the full generic type, such as List<Product>, for
     * Gson to rebuild. A missing key reads as an empty string, which Gson turns into null;
     * malformed JSON throws, gets printed and also yields null.
     */
    private inline fun <reified T> genericFetch(key: String): T? {
        val json = sharedPrefs.getString(key, "")
        return try {
            val type = object : TypeToken<T>() {}.type
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Works like genericSave but writes to the sticky file, which logOut leaves untouched.
     */
    private fun <T> stickyGenericSave(t: T, key: String) {
        val type = object : TypeToken<T>() {}.type
        val json = Gson().toJson(t, type)
        stickyEditor.putString(key, json).apply()
    }


    private inline fun <reified T> stickyGenericFetch(key: String): T? {
        val json = stickySharedPrefs.getString(key, "")
        return try {
            val type = object : TypeToken<T>() {}.type
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    private fun saveEmail(email: String) {
        stickyGenericSave(email, STICKY_EMAIL_SAVE)
    }

    fun fetchEmail(): String? {
        return stickyGenericFetch(STICKY_EMAIL_SAVE)
    }

    /**
     * Besides the full response, copies the company's business email into the sticky store when
     * present, so fetchEmail still works after logOut.
     */
    fun saveLoginResponse(loginResponse: UserData?) {
        genericSave(loginResponse, LOGIN_BODY_KEY)
        loginResponse?.company?.business_email?.let { saveEmail(it) }
    }

    fun fetchLoginResponse(): UserData? {
        return genericFetch(LOGIN_BODY_KEY)
    }

    fun saveStoreItems(products: List<Product>?) {
        genericSave(products, PRODUCTS_KEY)
    }

    fun fetchStoreItems(): List<Product>? {
        return genericFetch(PRODUCTS_KEY)
    }

    /**
     * Returns the String-to-Int map as saved by saveCartItem, or null if nothing was saved.
     */
    fun fetchCartItems(): HashMap<String, Int>? {
        return genericFetch(CART_KEY)
    }

    fun saveCartItem(products: HashMap<String, Int>?) {
        genericSave(products, CART_KEY)
    }

    fun saveMerchantId(id: String?) {
        genericSave(id, MERCHANT_ID_KEY)
    }

    fun fetchMerchantId(): String? {
        return genericFetch(MERCHANT_ID_KEY)
    }

    fun saveCurrentTotal(total: String) {
        genericSave(total, TOTAL_KEY)
    }

    fun fetchCurrentTotal(): String? {
        return genericFetch(TOTAL_KEY)
    }

    fun saveTempCartItem(item: CartItem) {
        genericSave(item, TEMP_CART_ITEM_KEY)
    }

    fun fetchTempCartItem(): CartItem? {
        return genericFetch(TEMP_CART_ITEM_KEY)
    }

    fun saveTempTx(tx: Tx) {
        genericSave(tx, TX_KEY)
    }

    fun fetchTempTx(): Tx? {
        return genericFetch(TX_KEY)
    }

    /**
     * Clears only the main file; the sticky email survives.
     */
    fun logOut() {
        editor.clear().apply()
    }

    fun saveLinkedAccounts(linked_accounts: List<LinkedAccountsData>?) {
        genericSave(linked_accounts, LINKED_ACCOUNTS_KEY)
    }

    fun fetchLinkedAccounts(): List<LinkedAccountsData>? {
        return genericFetch(LINKED_ACCOUNTS_KEY)
    }

    fun saveFee(data: MerchantFeeResolveData?) {
        genericSave(data, FEE_KEY)
    }

    fun fetchFee(): MerchantFeeResolveData? {
        return genericFetch(FEE_KEY)
    }

    fun saveBtMac(mac: String) {
        genericSave(mac, BT_MAC_KEY)
    }

    fun fetchBtMac(): String? {
        return genericFetch(BT_MAC_KEY)
    }

    fun saveSubAccounts(data: List<SubAccount>?) {
        genericSave(data, SUBACCOUNTS_KEY)
    }

    fun fetchSubAccounts(): List<SubAccount>? {
        return genericFetch(SUBACCOUNTS_KEY)
    }

    fun saveMerchantName(business_name: String) {
        genericSave(business_name, MERCHANT_NAME_KEY)
    }

    fun fetchMerchantName(): String? {
        return genericFetch(MERCHANT_NAME_KEY)
    }

    /**
     * Only ever writes true; the flag becomes absent again, and null on fetch, only through
     * logOut.
     */
    fun canNavToApp() {
        genericSave(true, CAN_NAV_TO_APP_KEY)
    }

    fun fetchNavToApp(): Boolean? {
        return genericFetch(CAN_NAV_TO_APP_KEY)
    }

}
