/*
 * Shows a success message built from the "amount" and "currency" intent extras and clears the cart
 * through SuccessViewModel as soon as it is created. The button and the back key both start
 * VendActivity with flags that clear existing activities, so the user does not return to this
 * screen.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView

class SuccessActivity : AppCompatActivity() {

    /**
     * Lazy, so the ViewModel is requested only after the activity exists.
     */
    val vm by lazy {
        ViewModelProviders.of(this).get(SuccessViewModel::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        if (intent != null) {
            val amt = intent.getStringExtra("amount")
            val msgTV = findViewById<TextView>(R.id.successMsgTV)
            val currency = intent.getStringExtra("currency")
            msgTV.text = "Your payment of $currency${Utils.formatAmount(amt)} was successful!"
        }

        findViewById<Button>(R.id.anotherPayBtn).setOnClickListener {
            val intent = Intent(this, VendActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        // Runs on every onCreate, including recreation after a configuration change.
        vm.clearCart()
    }

    override fun onBackPressed() {
        // super finishes this activity before VendActivity is started.
        super.onBackPressed()
        val intent = Intent(this, VendActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
}
