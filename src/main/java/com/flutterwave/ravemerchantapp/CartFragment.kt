/*
 * Shows the cart as a list with a total and a checkout button, driven by a CartViewModel scoped to
 * this fragment. Taps on list rows, the checkout button and the quantity dialog go to the view
 * model. The values it exposes flow back through observers to the adapter, the total text, toasts,
 * the start of ScanActivity and the item dialog. onCreateView builds the list before registering
 * observers, because several observers reach the adapter through the RecyclerView.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.flutterwave.ravemerchantapp.responses.CartItem

import kotlinx.android.synthetic.main.cart_fragment.view.*

class CartFragment : Fragment() {

    lateinit var rootView: View
    // Created on first use and scoped to this fragment, so ViewModelProviders hands back the same
    // instance across configuration changes.
    val vm by lazy { ViewModelProviders.of(this).get(CartViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.cart_fragment, container, false)
        setUpRv()
        setUpObservers()
        vm.onInit()
        return rootView
    }

    companion object {
        fun newInstance() = CartFragment()
    }

    private fun setUpRv() {
        rootView.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        rootView.recyclerView.adapter = CartRecyclerAdapter { vm.onProductSelected(it) }
        rootView.backBtn.setOnClickListener {
            requireActivity().onBackPressed()
        }
        rootView.checkOutBtn.setOnClickListener { vm.onCheckoutClicked() }
    }

    private fun setUpObservers() {
        // The nullable cast with a safe call skips the update when the RecyclerView has no
        // adapter.
        vm.countryLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                (rootView.recyclerView.adapter as CartRecyclerAdapter?)?.updateCurrencyFromCountry(it)
            }

        })

        vm.totalLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Only the second element of the pair is shown, after a fixed currency symbol.
                rootView.total.text = "\u20A6" + it.second
            }
        })

        vm.cartItemsLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                (rootView.recyclerView.adapter as CartRecyclerAdapter?)?.updateProducts(it)
            }
        })

        vm.toastLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        })

        vm.navToDongle.observe(viewLifecycleOwner, Observer {
            it?.let {
                startActivity(Intent(requireContext(), ScanActivity::class.java).apply {
                    // The observed value is passed to ScanActivity under the total key.
                    putExtra("total", it)
                })
            }
        })

        // Shows a dialog to change the quantity of the selected item or delete it
        vm.cartItemDeetsLd.observe(viewLifecycleOwner, object : Observer<CartItem> {
            // Every non-null emission builds and shows a new dialog, prefilled with the item's
            // name and current quantity.
            override fun onChanged(cartItem: CartItem?) {
                cartItem?.let {
                    AlertDialog.Builder(requireContext()).apply {
                        val view = LayoutInflater.from(requireContext()).inflate(R.layout.cart_qty_dialog, null, false)
                        this.setView(view)
                        view.findViewById<TextView>(R.id.text).text = it.name
                        view.findViewById<EditText>(R.id.qtyEt).setText(it.qty.toString())

                        this.setPositiveButton("YES") { dialogInterface, _ ->

                            dialogInterface.dismiss()
                            // The quantity reaches onQtySelected as raw text, so empty or
                            // non-numeric input is passed on as typed.
                            val qty = view.findViewById<EditText>(R.id.qtyEt).text.toString()
                            vm.onQtySelected(qty, cartItem)
                        }.setNegativeButton("DELETE") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // it and cartItem are the same item here, so both buttons act on the
                            // item the dialog was opened for.
                            vm.onItemDeleted(it)
                        }

                        this.show()
                    }

                }

            }
        })


    }

}
