/*
 * Shows the user's sub-accounts in a list, passes the chosen one to AccountSelectionViewModel, and
 * opens the vending screen when the view model signals it. Four LiveData streams drive the screen:
 * navigation, the sub-account list, toast messages and a progress dialog. The list and observers
 * are set up before the view model starts work.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_account_selection.*

class AccountSelectionActivity : AppCompatActivity() {

    val sharedPrefsRepo: SharedPrefsRepo by lazy { SharedPrefsRepo(applicationContext) }
    val vm: AccountSelectionViewModel by lazy {
        ViewModelProviders.of(this).get(AccountSelectionViewModel::class.java)
    }
    val progressDialog: SpotsDialog by lazy { SpotsDialog(this, "Please wait...") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_selection)
        setSupportActionBar(toolbar)

        setUpRv()
        setUpObservers()

        // Called last so the adapter and observers already exist when the view model begins
        // posting values.
        vm.onInit()
    }

    private fun setUpObservers() {
        vm.navToAppLd.observe(this, Observer {
            it?.let { if(it) navigateToApp() }
        })

        vm.subAccountsLd.observe(this, Observer {
            // The cast is nullable, so an update arriving while no adapter is set is ignored.
            it?.let {
                (subAccountsRv.adapter as AccountSelectionRecyclerAdapter?)?.updateSubAccounts(it)
            }
        })

        vm.toastLd.observe(this, Observer {
            it?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        })

        vm.progressIndicatorLd.observe(this, Observer {
            it?.let { if(it) progressDialog.show() else progressDialog.dismiss() }
        })
    }

    private fun setUpRv() {
        subAccountsRv.layoutManager = LinearLayoutManager(this)
        subAccountsRv.adapter = AccountSelectionRecyclerAdapter {
            vm.onSubAccountSelected(it)
        }
    }

    private fun navigateToApp() {
        val intent = Intent(this, VendActivity::class.java)
        // Adding the two flags gives the same value as combining them with or, because they are
        // distinct single-bit constants. Together they clear the existing task, so back does not
        // return to account selection.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
