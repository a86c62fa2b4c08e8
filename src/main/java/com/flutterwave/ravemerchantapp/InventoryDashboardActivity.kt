/*
 * Shows the store's products in a list and lets the user edit or remove one through a bottom
 * sheet, with the view model doing the data work. onCreate wires the sheet and its buttons,
 * registers the LiveData observers, installs the adapter, and only then calls onInit and
 * fetchItemsVend. The observers push country and product data into the adapter, show toasts,
 * toggle a progress dialog and open the sheet when a product is selected. The sheet buttons pass
 * no product, so the view model decides which product an update or removal applies to.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG

import com.flutterwave.ravemerchantapp.responses.Product

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_inventory_dashboard.*

class InventoryDashboardActivity : AppCompatActivity() {

    // Assigned in onCreate; the isInitialized checks in the selection observer and onBackPressed
    // guard against reading it earlier.
    lateinit var editProductBottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    // Lazy, so the view model is first obtained when onCreate touches it; ViewModelProviders
    // returns the same instance across configuration changes.
    val vm: InventoryDashboardViewModel by lazy {
        ViewModelProviders.of(this).get(InventoryDashboardViewModel::class.java)}

    val progressDialog: SpotsDialog by lazy {
        SpotsDialog(this, "Please wait...")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_dashboard)
        setSupportActionBar(toolbar)
        editProductBottomSheetBehavior = BottomSheetBehavior.from(edit_item_bottom_sheet)


        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        closeBtn.setOnClickListener {
            editProductBottomSheetBehavior.state = STATE_HIDDEN
        }

        updateItemBtn.setOnClickListener {
            val name = itemNameET.trimmedText
            val price = itemPriceET.trimmedText

            // Both fields are checked before giving up, so both errors can show at once; if both
            // are empty, focus ends on the price field because it is requested last.
            var valid = true

            if (name.isEmpty()){
                itemNameET.error = "Product name can't be empty"
                itemNameET.requestFocus()
                valid = false
            }
            if (price.isEmpty()){
                itemPriceET.error = "Product price can't be empty"
                itemPriceET.requestFocus()
                valid = false
            }

            // The sheet stays open on invalid input so the user can correct the fields.
            if (valid) {
                vm.updateProduct(name, price)
                editProductBottomSheetBehavior.state = STATE_HIDDEN
            }
        }

        removeItemBtn.setOnClickListener {
            vm.removeProduct()
            editProductBottomSheetBehavior.state = STATE_HIDDEN
        }


        // Observers and the adapter must exist before onInit and fetchItemsVend, so that the first
        // LiveData values reach a non-null adapter.
        setUpObservers()
        setupRv()
        vm.onInit()
        vm.fetchItemsVend()
    }

    // Trims surrounding whitespace, so a name of only spaces counts as empty.
    val EditText.trimmedText: String
        get() = text.toString().trim()


    private fun setUpObservers(){
        vm.countryLd.observe(this, Observer {

            // The nullable cast makes the update a no-op if no adapter is set.
            it?.let {
                (recyclerView.adapter as InventoryAdapter?)?.updateCurrencyFromCountry(it)
            }

        })

        vm.storeLd.observe(this, Observer {
            it?.let {
                (recyclerView.adapter as InventoryAdapter?)?.updateProducts(it)
            }
        })

        vm.toastLd.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, LENGTH_LONG).show()
            }
        })

        vm.displayProductLd.observe(this, Observer {product ->
            product?.let {
                // A selection delivered before onCreate assigns the sheet behaviour is ignored
                // rather than crashing.
                if (::editProductBottomSheetBehavior.isInitialized) {
                    setUp(product)
                }
            }
        })

        vm.progressIndicatorLd.observe(this, Observer {
            it?.let {
                // True shows the dialog, false dismisses it, and null does nothing.
                if (it){
                   progressDialog.show()
                }else{
                   progressDialog.dismiss()
                }
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // Fills the sheet's title and fields from the product before expanding it, so the sheet never
    // shows stale values.
    fun setUp(product: Product){
        findViewById<TextView>(R.id.titleTV).text = product.product_name
        itemNameET.setText(product.product_name)
        itemPriceET.setText(product.product_amount)
        editProductBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }



    private fun setupRv(){
        recyclerView.layoutManager = LinearLayoutManager(this)

        val itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(this,R.drawable.divider)?.let {
            itemDecor.setDrawable(
                it
            )
        }
        recyclerView.addItemDecoration(itemDecor)

        // The listener sends product taps and search text to the view model and opens
        // AddInventoryActivity for the add action.
        recyclerView.adapter = InventoryAdapter(object : AdapterListeners {

            override fun onProductSelectedVend(product: Product) {
                vm.onProductSelectedVend(product)
            }

            override fun editTextTyped(typedString: String) {
                vm.onSearch(typedString)
            }

            override fun addNewItem() {
                startActivity(Intent(this@InventoryDashboardActivity, AddInventoryActivity::class.java))
            }
        })
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId)
        {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // This branch does not return true, so the call still reaches the superclass.
            R.id.action_add -> {
                startActivity(Intent(this, AddInventoryActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back first hides an expanded edit sheet; only a second press leaves the activity.
        if (::editProductBottomSheetBehavior.isInitialized){
            if (editProductBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
                editProductBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                return
            }
        }
        super.onBackPressed()
    }

}
