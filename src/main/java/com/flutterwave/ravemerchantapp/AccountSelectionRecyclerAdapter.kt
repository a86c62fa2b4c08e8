/*
 * Shows a list of SubAccount rows and passes the tapped row's sub-account to the interactor
 * callback given at construction. The list starts empty and is replaced whole through
 * updateSubAccounts. Each view holder keeps the sub-account it last bound so its click handler can
 * report it.
 */
package com.flutterwave.ravemerchantapp

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.flutterwave.ravemerchantapp.responses.SubAccount

import kotlinx.android.synthetic.main.subaccount_list_item.view.*

class AccountSelectionRecyclerAdapter (
        val interactor: (SubAccount) -> Unit
) : RecyclerView.Adapter<AccountSelectionRecyclerAdapter.ViewHolder>() {

    var subAccounts: List<SubAccount> = listOf()

    // Replaces the list rather than merging into it. notifyDataSetChanged makes the RecyclerView
    // rebind every visible row.
    fun updateSubAccounts(subAccounts: List<SubAccount>) {
        this.subAccounts = subAccounts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.subaccount_list_item, parent, false))
    }

    override fun getItemCount() = subAccounts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(subAccounts[position])
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var subAccount: SubAccount? = null

        init {
            itemView.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // A click before any bind, or after binding null, finds subAccount null and is
            // dropped.
            p0?.let { subAccount?.let { interactor(it) } }
        }

        @SuppressLint("SetTextI18n")
        fun bind(subAccount: SubAccount?) {
            this.subAccount = subAccount
            // A null sub-account leaves the text views showing whatever a recycled holder
            // displayed before.
            this.subAccount?.let {
                itemView.merchantNameTv.text = it.business_name
                itemView.merchantIdTv.text = it.barter_merchant_id
            }
        }

    }
}
