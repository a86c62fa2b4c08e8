/*
 * Shows the current sale's cart as a list and lets the user edit one item's quantity in a bottom
 * sheet, clear the cart, or go on to charge. Clicks are passed to CartViewModel as calls, and the
 * activity redraws itself from the model's LiveData streams. Item lists and the country go to
 * CartRecyclerAdapter, and the total relabels the charge button. A navigation event opens
 * ScanActivity with the total. setUpRv runs before setUpObservers and vm.onInitVend, so the
 * adapter that the observers cast to is already attached.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_current_sale.*
import kotlin.math.max

class CurrentSaleActivity : AppCompatActivity() {

    /**
     * Created on first use and scoped to this activity through ViewModelProviders, so the same
     * model outlives configuration changes.
     */
    val vm by lazy {
        ViewModelProviders.of(this).get(CartViewModel::class.java)
    }

    /**
     * Assigned in onCreate from bottom_sheet_layout; every use goes through safe calls.
     */
    var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_sale)

        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "CURRENT SALE"

        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_layout)



        setUpRv()
        setUpObservers()

        vm.onInitVend()

        clearSaleBtn.setOnClickListener {
            vm.onClearCartClicked()
        }

        doneBtn.setOnClickListener {
            vm.onCheckoutVendClicked()
        }

        closeBtn.setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Ignores text that is blank, non-numeric or negative; a field showing "3" becomes "4".
        increaseIv.setOnClickListener {
            val quantity = quantityEt.text.toString().toIntOrNull()
            if (quantity != null && quantity >= 0) {
                val newQuantity = quantity + 1
                quantityEt.setText(newQuantity.toString())
            }
        }

        // The result is clamped with max, so "0" stays "0" rather than "-1".
        decreaseIv.setOnClickListener {
            val quantity = quantityEt.text.toString().toIntOrNull()
            if (quantity != null && quantity >= 0) {
                val newQuantity = quantity - 1
                quantityEt.setText(max(0, newQuantity).toString())
            }
        }

        // Only a parsed, non-negative quantity reaches the model; invalid text makes the button do
        // nothing.
        saveBtn.setOnClickListener {
            val quantity = quantityEt.text.toString().toIntOrNull()
            if (quantity != null && quantity >= 0) {
                vm.onSaveClicked(quantity)
            }
        }

        removeBtn.setOnClickListener {
            vm.onRemoveCurrentItem()
        }

    }

    private fun setUpObservers() {
        vm.countryLd.observe(this, Observer { country ->
            country?.let { (recyclerView.adapter as? CartRecyclerAdapter)?.updateCurrencyFromCountry(country) }
        })

        vm.toastLd.observe(this, Observer {
            it?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        })

        // Item removal and item update are handled the same way: the sheet collapses, then the
        // model's message is toasted.
        vm.cartItemRemovedLd.observe(this, Observer {
            it?.let { msg ->
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        })

        vm.cartItemUpdatedLd.observe(this, Observer {
            it?.let { msg ->
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        })

        vm.showUpdateCartItemLd.observe(this, Observer {
            it?.let { cartItem ->

                prodNameTv.text = cartItem.name
                quantityEt.setText(cartItem.qty.toString())
                increaseIv.tag = cartItem.productId
                decreaseIv.tag = cartItem.productId


                // Each event toggles the sheet, so an event that arrives while the sheet is
                // expanded closes it instead of reopening it.
                if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })

        vm.cartItemsLd.observe(this, Observer {
            it?.let { items ->
                (recyclerView?.adapter as? CartRecyclerAdapter)?.updateProducts(items)
            }
        })

        // The total emitted by the model is forwarded unchanged under the extra key "total".
        vm.navToDongle.observe(this, Observer {
            it?.let { total ->
                val i = Intent(this, ScanActivity::class.java)
                i.putExtra("total", total)
                startActivity(i)
            }
        })

        vm.totalLd.observe(this, Observer {
            // The pair's first value picks the currency symbol through
            // Utils.getCurrencyFromCountry, and the second is the amount formatted by
            // Utils.commarize.
            it?.let { countryTotal ->

                doneBtn.text = "Charge ${Utils.getCurrencyFromCountry(countryTotal.first)}${Utils.commarize(countryTotal.second)}"

            }
        })

        vm.cartClearedLd.observe(this, Observer {
            // Comparing with true also skips a null value, and clearing leaves the screen after
            // the toast.
            if (it == true) {
                Toast.makeText(this, "Cart cleared", Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        })
    }

    private fun setUpRv() {

        val dividerItemDecoration = DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL)

        // If the divider drawable can't be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(this, R.drawable.divider)?.let { dividerItemDecoration.setDrawable(it) }

        recyclerView.addItemDecoration(dividerItemDecoration)


        recyclerView.layoutManager = LinearLayoutManager(this)
        // A tapped cart row is handed to the model, and the adapter itself keeps no selection
        // state.
        recyclerView.adapter = CartRecyclerAdapter { vm.onProductSelectedVend(it) }
    }

}
