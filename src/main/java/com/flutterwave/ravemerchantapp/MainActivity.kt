/*
 * Hosts a bottom navigation bar that swaps fragments in the container. The home tab shows a new
 * StoreFragment, while the settings and transactions tabs show a plain Fragment.
 */
package com.flutterwave.ravemerchantapp

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navigation.setOnNavigationItemSelectedListener {
            // Every branch returns true, so any tapped item is marked selected. Each selection
            // builds a new fragment instance, so no tab keeps its earlier state.
            when (it.itemId) {
                R.id.tab_home -> {
                    supportFragmentManager.beginTransaction().replace(R.id.container,
                        StoreFragment()
                    ).commit()
                    true
                }
                R.id.tab_setting -> {
                    supportFragmentManager.beginTransaction().replace(R.id.container,
                        Fragment()
                    ).commit()
                    true
                }
                R.id.tab_tx -> {
                    supportFragmentManager.beginTransaction().replace(R.id.container,
                        Fragment()
                    ).commit()
                    true
                }
                else -> true
            }
        }

        // Setting the selected item runs the listener above, so StoreFragment is loaded each time
        // the activity is created.
        navigation.selectedItemId = R.id.tab_home

    }

}
