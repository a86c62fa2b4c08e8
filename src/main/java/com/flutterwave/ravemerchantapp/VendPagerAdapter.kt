/*
 * Supplies a two-page pager: position 0 is quick charge, titled QUICK CHARGE, and position 1 is
 * inventory, titled ITEMS.
 */
package com.flutterwave.ravemerchantapp

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class VendPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Any position other than 1 yields a new QuickChargeFragment.
        return when(position) {
            1 -> InventoryFragment()
            else -> QuickChargeFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0)
            "QUICK CHARGE"
        else "ITEMS"
    }

    override fun getCount(): Int {
         return 2
    }
}
