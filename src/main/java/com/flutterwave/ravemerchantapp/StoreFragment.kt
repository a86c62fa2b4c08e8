/*
 * Shows the store's product list and passes user actions to StoreViewModel, turning its LiveData
 * into navigation, toasts and list updates. onCreateView inflates the layout, registers the
 * observers, sets up the RecyclerView and buttons, and then asks the view model to initialise and
 * load items. Product taps, the two button taps and onPause all go to the view model. Its
 * collectPayLd and viewCartLd flags open a CartFragment on the back stack, and countryLd and
 * storeLd feed the currency and products into the adapter.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class StoreFragment : Fragment() {

    lateinit var rootView: View
    /**
     * ViewModelProviders.of(this) scopes the model to this fragment, so the same instance is
     * returned across view recreation while the fragment lives.
     */
    val vm: StoreViewModel by lazy { ViewModelProviders.of(this).get(StoreViewModel::class.java) }

    // Reused so that a new cart message replaces the one already showing
    val cancelToast by lazy {
        // Lazy, because requireContext throws until the fragment is attached; it is first touched
        // when a cart message arrives.
        Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_store, container, false)
        // setupRv must run before storeLd or countryLd deliver, because their observers skip
        // silently while the adapter is null.
        setupObservers()
        setupRv()
        vm.onInit()
        vm.fetchItems()
        vm.fetchItemsFromRave()
        return rootView
    }

    private fun setupRv() {
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            ContextCompat.getDrawable(requireContext(), R.drawable.divider)?.let {
                setDrawable(it)
            }
            rootView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(this)
        }
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = StoreRecyclerAdapter {
            vm.onProductSelected(it)
        }
        rootView.findViewById<Button>(R.id.collectPaymentBtn).setOnClickListener {
            vm.onCollectPaymentClicked()
        }
        rootView.findViewById<Button>(R.id.cartBtn).setOnClickListener {
            vm.onViewCartClicked()
        }
    }

    override fun onPause() {
        super.onPause()
        vm.onPause()
    }

    private fun setupObservers() {
        vm.collectPayLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Only true navigates; null and false are ignored, which lets the reset below act
                // as a consumed event.
                if(it) {
                    requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.container, CartFragment())
                            .addToBackStack(null)
                            .commit()
                    // Set back to false so a recreated view, which receives the latest value
                    // again, does not open the cart a second time.
                    vm.collectPayLd.value = false
                }
            }
        })

        vm.viewCartLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                if(it) {
                    requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.container, CartFragment())
                            .addToBackStack(null)
                            .commit()
                    vm.viewCartLd.value = false
                }
            }
        })

        vm.cartLd.observe(viewLifecycleOwner, Observer {
        })

        vm.cartToastLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Reusing one Toast replaces the text already on screen instead of stacking
                // several cart messages.
                cancelToast.setText(it)
                cancelToast.show()
            }
        })

        vm.toastLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Each general message builds a new long toast, so several in a row are shown one
                // after another.
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        })

        // The adapter only stores the derived currency; rows show it the next time they are bound,
        // as after a storeLd update.
        vm.countryLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                (rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter as StoreRecyclerAdapter?)?.updateCurrencyFromCountry(it)
            }
        })
        vm.storeLd.observe(viewLifecycleOwner, Observer {
            it?.let {
                (rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter as StoreRecyclerAdapter?)?.updateProducts(it)
            }
        })
    }
}
