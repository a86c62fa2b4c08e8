/*
 * Shows a scrolling list of transactions that TxViewModel fetches, and turns the view model's
 * LiveData streams into UI changes: a progress dialog, toasts, list updates and a footer spinner.
 * onCreate sets up the list and the observers before it calls fetchTx. A tap on a row goes to the
 * view model, and its selected-transaction stream then opens the details screen. Scrolling near
 * the end asks the view model for the next page and passes the adapter's current page.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import dmax.dialog.SpotsDialog
import android.support.v4.content.ContextCompat
import kotlinx.android.synthetic.main.activity_tx.*

class TxActivity : AppCompatActivity() {

    // The view model is scoped to this activity, so the same instance and its LiveData values
    // survive configuration changes.
    val vm: TxViewModel by lazy { ViewModelProviders.of(this).get(TxViewModel::class.java) }
    val progressDialog: SpotsDialog by lazy { SpotsDialog(this, "Please wait...") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tx)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setUpRv()
        setUpObservers()

        vm.fetchTx()
    }

    private fun setUpObservers() {
        vm.selectedTxLd.observe(this, Observer {
            it?.let {
                //start tx details activity
                val intent = Intent(this, TxDetailsActivity::class.java)
                startActivity(intent)
            }
        })

        vm.progressIndicatorLd.observe(this, Observer{
            it?.let {
                when(it) {
                    true -> progressDialog.show()
                    false -> progressDialog.dismiss()
                }
            }
        })

        vm.toastLd.observe(this, Observer{
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        vm.txLd.observe(this, Observer{
            // If the adapter is not a TxRecyclerAdapter, the safe cast makes the update a silent
            // no-op.
            it?.let { tx ->
                (recyclerView.adapter as? TxRecyclerAdapter)?.updateTx(tx)
            }
        })

        vm.loadMoreLd.observe(this, Observer{
            it?.let {
                when(it) {
                    true -> loadMoreProgressBar.visibility = View.VISIBLE
                    false -> loadMoreProgressBar.visibility = View.GONE
                }
            }
        })
    }

    private fun setUpRv() {

        val layoutManager = LinearLayoutManager(this)

        recyclerView.layoutManager = layoutManager

        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.divider)?.let { itemDecorator.setDrawable(it) }
        recyclerView.addItemDecoration(itemDecorator)

        recyclerView.adapter = TxRecyclerAdapter { vm.onSelectedTx(it) }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Paging is blocked until the list holds at least this many items, so a short first
            // page never triggers loading.
            val visibleThreshold = 10
            var firstVisibleItem: Int = 0
            var visibleItemCount: Int = 0
            var totalItemCount: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // childCount counts the rows that are laid out, which is used as the visible row
                // count.
                visibleItemCount = recyclerView.childCount

                totalItemCount = layoutManager.itemCount

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // This skips the check while a page is already loading. A null value counts as not
                // loading, so repeated scroll events send no duplicate requests.
                if(vm.loadMoreLd.value != true) {
                    // For example, with 20 items, the first visible at 12 and 8 children, 12+8=20
                    // >= 20 and 20 >= 10, so the next page is requested. With only 5 items nothing
                    // loads, and a NO_POSITION first item (-1) is rejected.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= visibleThreshold) {
                        (recyclerView.adapter as? TxRecyclerAdapter)?.apply {
                            // If pageInfo is null, null is passed as the current page.
                            vm.onLoadMore(pageInfo?.current_page)
                        }
                    }
                }
            }
        })
    }
}
