/*
 * Collects a name and price for a new inventory item, checks them on the screen, and asks
 * StoreViewModel to add the item. Old errors on both input layouts are cleared on each press
 * before the fields are checked again. The view model's progress flag shows or hides a wait
 * dialog, and its item-added flag closes the screen. The price is passed on as the raw text.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_add_inventory.*

class AddInventoryActivity : AppCompatActivity() {

    val vm: StoreViewModel by lazy {
        ViewModelProviders.of(this).get(StoreViewModel::class.java)
    }
    val progressDialog: SpotsDialog by lazy { SpotsDialog(this, "Please wait...") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_inventory)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        enterBtn.setOnClickListener {
            nameTil.error = null
            nameTil.isErrorEnabled = false
            priceTil.error = null
            priceTil.isErrorEnabled = false

            var isDataValid = true
            val name = nameEt.text.toString()
            val price = priceEt.text.toString()
            if (name.isEmpty()) {
                isDataValid = false
                nameTil.error = "Enter a valid name"
            }
            // A price passes only if it parses as a Double and is not negative: "12.5" and "0"
            // pass, while "-1" and "abc" fail. Both fields are always checked, so both errors can
            // show at once.
            if (price.toDoubleOrNull() == null || (price.toDoubleOrNull() != null && price.toDouble() < 0)) {
                isDataValid = false
                priceTil.error = "Enter a valid price"
            }

            if (isDataValid) vm.addToInventory(name, price)

        }

        setUpObservers()
    }

    private fun setUpObservers() {
        vm.progressIndicatorLd.observe(this, Observer {
            it?.let { if(it) progressDialog.show() else progressDialog.dismiss() }
        })

        vm.itemAddedLd.observe(this, Observer {
            // Leaves through onBackPressed once the view model reports the item was added.
            it?.let { if(it) onBackPressed() }
        })
    }
}
