/*
 * Fills one transaction's detail screen: the total, the reference, the fees and the line items,
 * each from its own LiveData in TxDetailsViewModel. onInit runs before the observers attach, but
 * LiveData still delivers the latest value once the activity starts, so no value set there is
 * lost.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_tx_details.*

class TxDetailsActivity : AppCompatActivity() {

    val vm: TxDetailsViewModel by lazy { ViewModelProviders.of(this).get(TxDetailsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tx_details)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        vm.onInit()

        setUpObservers()
    }

    fun setUpObservers() {

        vm.txItemsLd.observe(this, Observer {
            it?.let {
                // The pair's second part is the item list. If it is null or empty, the items label
                // is hidden and the list gets no adapter.
                if(it.second.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.itemsLabelTv).visibility = View.GONE
                }
                else {
                    recyclerView.layoutManager = LinearLayoutManager(this)
                    // The adapter receives the whole pair, not only the list.
                    recyclerView.adapter = TxItemsRecyclerAdapter(it)
                }
            } ?: run {
                // A null pair also hides the items label.
                findViewById<TextView>(R.id.itemsLabelTv).visibility = View.GONE
            }
        })

        vm.totalLd.observe(this, Observer {
            it?.let {

                // The total also serves as the toolbar title.
                findViewById<Toolbar>(R.id.toolbar).title = it

                findViewById<TextView>(R.id.totalTv).text = it
            }
        })

        vm.txRefLd.observe(this, Observer {
            it?.let {
                findViewById<TextView>(R.id.txRefTv).text = it
            }
        })

        vm.feesLd.observe(this, Observer {
            it?.let {
                findViewById<TextView>(R.id.feesTv).text = it
            }
        })
    }
}
