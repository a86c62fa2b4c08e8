/*
 * Application that sets up MultiDex, Stetho and a default EventBus at startup and then listens on
 * that bus for SignOutEvent. On sign-out it clears the stored login through the lazily created
 * SharedPrefsRepo, shows a toast and relaunches LoginActivity in a fresh task, keeping LOCK closed
 * while that runs.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.ConditionVariable
import android.support.multidex.MultiDex
import android.widget.Toast

import com.facebook.stetho.Stetho
import com.flutterwave.ravemerchantapp.events.SignOutEvent
import com.flutterwave.ravemerchantapp.responses.UserData

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RaveMerchantApp : Application() {

    /**
     * Starts open; onSignOutEvent closes it on entry and reopens it after the login screen is
     * launched.
     */
    private val LOCK = ConditionVariable(true)
    private val isLoggedOut = AtomicBoolean(false)

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        //Initialize Stetho
        Stetho.initializeWithDefaults(this)
        Stetho.initializeWithDefaults(this)
        // The indexed default bus must be installed before the first getDefault call, so it comes
        // before register.
        EventBus.builder().addIndex(MyEventBusIndex()).installDefaultEventBus()
        EventBus.getDefault().register(this)
    }

    val sharedPrefsRepo: SharedPrefsRepo by lazy {
        SharedPrefsRepo(applicationContext)
    }

    /**
     * Delivered on the main thread, where Toast and startActivity can run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignOutEvent(event: SignOutEvent) {

        LOCK.close()
        val user: UserData? = sharedPrefsRepo.fetchLoginResponse()
        var token: String? = ""
        if (user != null) {
            token = user.token
        }

        sharedPrefsRepo.logOut()

        Toast.makeText(this, "You need to log in to continue", Toast.LENGTH_LONG).show()
        val intent = Intent(applicationContext, LoginActivity::class.java)
        // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK drops the old
        // back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        LOCK.open()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
