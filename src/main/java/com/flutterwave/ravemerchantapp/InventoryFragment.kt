/*
 * Shows the inventory list and starts the loading that fills it. Once the layout is inflated,
 * observers on the inventory and cart view models are registered and the list is built, and only
 * then are the fetch calls made. Country updates change the adapter's currency, store updates
 * replace its products, and the cart count shows or hides the enter button. Tapping a product goes
 * to StoreViewModel and vibrates, and the enter button opens CurrentSaleActivity.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import kotlinx.android.synthetic.main.inventory_fragment.view.*

class InventoryFragment : Fragment() {

    // Each of the three view models is scoped to this fragment through
    // ViewModelProviders.of(this). vm only receives product taps, while inventoryVm and cartVm
    // feed the observers.
    val vm by lazy { ViewModelProviders.of(this).get(StoreViewModel::class.java) }
    val inventoryVm by lazy { ViewModelProviders.of(this).get(InventoryDashboardViewModel::class.java) }
    val cartVm by lazy { ViewModelProviders.of(this).get(CartViewModel::class.java) }

    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set before anything else because setupRv reads it at once and every
        // observer callback reads it later. Reading it before this line throws because it is an
        // uninitialized lateinit.
        rootView = inflater.inflate(R.layout.inventory_fragment, container, false)

        setupObservers()

        setupRv()

        // Loading is requested only after the observers and adapter exist, so each result the
        // observers receive can be handed to the list.
        inventoryVm.onInit()

        inventoryVm.fetchItemsVend()

        cartVm.onInitVend()

        rootView.enterBtn.setOnClickListener {
            startActivity(Intent(requireContext(), CurrentSaleActivity::class.java))
        }

        return rootView
    }

    private fun setupObservers(){
        inventoryVm.countryLd.observe(this, Observer {
            it?.let {
                // The nullable cast gives null when no adapter is set, and the update is then
                // skipped.
                val adapter = rootView.recyclerView.adapter as StoreRecyclerAdapter?
                adapter?.updateCurrencyFromCountry(it)
            }
        })

        cartVm.cartItemsLd.observe(this, Observer {
        })

        cartVm.cartCountLd.observe(this, Observer {
            it?.let {
                // Only a count that parses to 0 hides the button. For example, "0" gives GONE,
                // while "2" or any non-numeric value gives VISIBLE. A null value leaves the button
                // as it is.
                if (it.toIntOrNull() != null && it.toInt() == 0){
                    rootView.enterBtn.visibility = View.GONE
                }else{
                    rootView.enterBtn.visibility = View.VISIBLE
                }
            }
        })

        inventoryVm.storeLd.observe(this, Observer {
            it?.let {
                val adapter = rootView.recyclerView.adapter as StoreRecyclerAdapter?
                adapter?.updateProducts(it)
            }
        })

        inventoryVm.toastLd.observe(this, Observer {
            it?.let {
                Toast.makeText(requireContext(),it,Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun setupRv(){
        rootView.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.divider)?.let {
            divider.setDrawable(it)
        }
        rootView.recyclerView.addItemDecoration(divider)
        rootView.recyclerView.adapter = StoreRecyclerAdapter{
            vm.onProductSelectedVend(it)
            vibrate()
        }
    }

    private fun vibrate(){
        // API 26 and later use a 100 ms one-shot VibrationEffect at default amplitude, and older
        // versions call the 100 ms vibrate overload. If the Vibrator is null, both calls are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(
                VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        }else{
            (requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(100)
        }
    }

    companion object {
        fun newInstance() = InventoryFragment()
    }

}
