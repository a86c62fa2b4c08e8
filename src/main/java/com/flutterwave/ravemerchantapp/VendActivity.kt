/*
 * Hosts the main selling screen: a tabbed pager, a navigation drawer, and a cart counter in the
 * toolbar. onCreate wires the views first and then registers LiveData observers on two
 * activity-scoped view models. Only after that does it ask them to load the cart, vend data and
 * merchant name, and the observers push the results into the drawer header and toolbar. Logging
 * out is a round trip: the drawer item calls the view model, and the screen only leaves once
 * logOutLd reports true.
 */
package com.flutterwave.ravemerchantapp

import android.annotation.TargetApi
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class VendActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both view models are tied to this activity through ViewModelProviders, so they outlive
     * configuration changes. They are created lazily on first use.
     */
    val vm by lazy {
        ViewModelProviders.of(this).get(CartViewModel::class.java)
    }
    val vendVm by lazy{
        ViewModelProviders.of(this).get(VendViewModel::class.java)
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vend)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val fragmentAdapter = VendPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager).adapter = fragmentAdapter
        // The tab strip takes its tabs from the pager's adapter and stays in step with swipes.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon match
        // whether the drawer is currently open.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.addInventoryBtn).setOnClickListener {
            startActivity(Intent(this,AddInventoryActivity :: class.java))
        }
        findViewById<TextView>(R.id.countTv).setOnClickListener {
            startActivity(Intent(this, CurrentSaleActivity :: class.java))
        }
        // The observers are registered before the initial loads below are triggered.
        setUpObservers()
        vm.onInitVend()
        vendVm.fetchVend()
        vendVm.fetchMerchantName()
    }

    private fun setUpObservers() {
        vendVm.merchantFeeLd.observe(this, Observer{

        })
        // The drawer header is the first header view of the navigation view. Email and logo are
        // set only when present, so missing fields leave the previous values in place.
        vendVm.userLd.observe(this, Observer { company ->
            company?.let {
                val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
                it.business_email?.let { emailFromNet ->
                    headerView.findViewById<TextView>(R.id.nav_header_email).text = emailFromNet
                }
                it.business_logo?.let { photoFromNet ->
                    Picasso.get().load(photoFromNet).fit().centerCrop().into(
                        headerView.findViewById<CircleImageView>(R.id.nav_header_pic)
                    )
                }
            }
        })
        vendVm.logOutLd.observe(this, Observer {
            it?.let{ loggedOut ->
                if(loggedOut){
                    val intent = Intent(this, LoginActivity :: class.java)
                    // CLEAR_TASK only takes effect together with NEW_TASK. It empties the back
                    // stack, so Back from the login screen cannot return here.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        })
        vendVm.merchantNameLd.observe(this, Observer {
            it?.let{ merchantName ->
                findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.nav_header_title).text = merchantName
                findViewById<TextView>(R.id.merchantNameTv).text = merchantName
            }
        })
        vm.cartCountLd.observe(this, Observer { count ->
            count?.let {
                // Only a count that parses to exactly zero hides the badge. INVISIBLE keeps its
                // space, so the toolbar layout does not shift. A count of "3", or any non-numeric
                // text, is shown and triggers a shake on every update.
                if (it.toIntOrNull() != null && it.toInt() == 0) {
                    findViewById<TextView>(R.id.countTv).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.countTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.countTv).text = it
                    shakeCartText()
                }
            }
        })
        vm.cartItemsLd.observe(this, Observer { cartItem ->
            cartItem?.let {

            }
        })

    }

    private fun shakeCartText() {
        // Plays the shake animation from R.anim on the count badge to draw attention to a changed
        // cart.
        val anim = AnimationUtils.loadAnimation(this, R.anim.shake)
        findViewById<TextView>(R.id.countTv).startAnimation(anim)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.vend, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true marks the tapped item as handled and selected. The drawer is closed after
     * every choice, including unlisted items.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_camera -> {
                startActivity(Intent(this, InventoryDashboardActivity :: class.java))
            }
            R.id.nav_transactions -> {
                startActivity(Intent(this, TxActivity :: class.java))
            }
            R.id.nav_logout -> {
                // This only notifies the view model; the navigation to login is done by the
                // logOutLd observer.
                vendVm.onLogOutClicked()
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }
}
