/*
 * Groups stateless helpers used across the app: turning errors and JSON error bodies into
 * something displayable, checking emails, formatting money and dates, hashing strings to hex, and
 * mapping country codes to currency codes, symbols and names. Every member lives in the companion
 * object, so callers use them without creating an instance. Most helpers catch parse failures and
 * fall back to the input, a fixed default or the current time instead of throwing.
 */
package com.flutterwave.ravemerchantapp

import android.util.Patterns
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

class Utils {

    companion object{

      /**
       * A null exception, or one with no message, gives the generic retry text.
       */
      fun parseErrorFromFireBase(e:Exception?) : String {
        return e?.message ?: "An error occurred. Please try again"
      }
      fun isEmailValid(email: String): Boolean {
          // The whole string must match Android's built-in email pattern, not just a part of it.
          return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
        /**
         * Malformed JSON is caught and logged, and an empty ErrorBody() is returned in its place.
         */
        fun toErrorBody(error : String?) : ErrorBody{
            return try{
                val type = object : TypeToken<ErrorBody>() {

                }.type
                Gson().fromJson<ErrorBody>(error, type)
            }catch (e:Exception){
                e.printStackTrace()
               ErrorBody()
            }
        }
        /**
         * Rounds away from zero to two decimals and adds grouping in the device locale. With a US
         * default locale, "1234.5" gives "1,234.50" and "1.001" gives "1.01". Null or empty input
         * gives "0.00", and text that is not a number is returned unchanged.
         */
        fun commarize(money:String?) : String{
            return try {
                if (money != null && money.isNotEmpty()) {
                    val bigDecimal = BigDecimal.valueOf(money.toDouble())
                    return String.format(Locale.getDefault(), "%,.2f", bigDecimal.setScale(2, RoundingMode.UP))
                } else {
                    "0.00"
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                money ?: "0.00"
            }
        }
        /**
         * Always uses US separators regardless of device locale, e.g. "1234.5" gives "1,234.5";
         * empty input gives "" and text that is not a plain number is returned unchanged.
         */
        fun formatAmount(value : String) : String{
            return if (value.isNotEmpty()) {
                val formatter = NumberFormat.getNumberInstance(Locale.US)
                with(formatter) {
                    value.toDoubleOrNull()?.let { format(it) } ?: value
                }
            } else ""
        }
        /**
         * Hashes the UTF-8 bytes with the named MessageDigest algorithm, MD5 by default, and
         * writes two uppercase hex digits per byte. An unknown algorithm name is not caught.
         */
        fun hashString(input: String, type: String = "MD5"): String {
            val HEX_CHARS = "0123456789ABCDEF"
            val bytes = MessageDigest
                .getInstance(type)
                .digest(input.toByteArray())
            val result = StringBuilder(bytes.size * 2)

            bytes.forEach {
                // The byte is sign-extended, so the nibbles are masked. A byte of -1 gives i = -1,
                // both nibbles come out as 15, and the pair written is "FF".
                val i = it.toInt()
                result.append(HEX_CHARS[i shr 4 and 0x0f])
                result.append(HEX_CHARS[i and 0x0f])
            }

            return result.toString()
        }
        fun getCurrencyFromCountry(country : String?) : String{

            // Null and any unlisted country code, for example "GB", fall through to "NGN".
            return when (country) {
                "KE" -> {
                    "KES"
                }
                "TZ" -> {
                    "TZS"
                }
                "UG" -> {
                    "UGX"
                }
                "US" -> {
                    "USD"
                }
                "NG" -> {
                    "NGN"
                }
                "GH" -> {
                    "GHS"
                }
               "EU" -> {
                    "EUR"
                }
                else -> {
                    "NGN"
                }
            }
        }
        fun getCurrencySymbol(currency : String?) : String{

            // Any currency without an entry, including null, gets "#" as its symbol.
            return when (currency) {
                "KES" -> {
                    "KSh"
                }
                "TZS" -> {
                    "TSh"
                }
                "UGX" -> {
                    "USh"
                }
                "USD" -> {
                    "$"
                }
                "EUR" -> {
                    "€"
                }
                "GBP" -> {
                "£"
        }
                "GHS" -> {
                "GH₵"
        }
                "NGN" -> {
                "₦"
        }
                else -> {
                    "#"
                }
            }
        }

    fun getCurrencyFullName(currency : String?) : String{

        // As with the symbol lookup, unlisted or null codes give "#".
        return when (currency) {
            "KES" -> {
                "Kenya Shillings"
            }
            "TZS" -> {
                "Tanzanian Shilling"
            }
            "UGX" -> {
                "Ugandan Shilling"
            }
            "USD" -> {
                "US Dollars"
            }
            "EUR" -> {
                "Euro"
            }
            "GBP" -> {
                "Pounds"
            }
            "GHS" -> {
                "Ghana Cedis"
            }
            "NGN" -> {
                "Naira"
            }
            else -> {
                "#"
            }
        }
    }

        /**
         * Both patterns are read in the device locale. If parsing or formatting fails, the
         * original string is returned as is.
         */
        fun formatDateFromTo(dateFrom: String, fromFormat: String, toFormat : String) : String{
            return try{
                val dateFormat = SimpleDateFormat(fromFormat, Locale.getDefault())
                val date = dateFormat.parse(dateFrom)
                SimpleDateFormat(toFormat, Locale.getDefault()).format(date)

            }catch (e:Exception){
                e.printStackTrace()
                dateFrom
            }
        }

    /**
     * The date is parsed in the device's default time zone. Unparseable input returns the current
     * time rather than failing.
     */
    fun convertDateStringToMilliseconds(dateFrom: String, fromFormat: String) : Long{
        val dateFormat = SimpleDateFormat(fromFormat, Locale.getDefault())
        return try {
            val date = dateFormat.parse(dateFrom)
            date.time
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            System.currentTimeMillis()
        }

    }

        /**
         * Splits only on single spaces, lowercases each word and uppercases its first letter.
         * Every word is prefixed with a space, and the first one is stripped at the end. For
         * example, "hELLO wORLD" builds " Hello World" and returns "Hello World". Runs of spaces
         * survive as empty words.
         */
        fun capitalizeFirstLetter(word : String) : String{
            var capitalizedWord = ""
                word.split(" ").map {
                    capitalizedWord += " ${it.toLowerCase().capitalize()}"
                }
            return capitalizedWord.substringAfter(" ")
        }
    }
}
