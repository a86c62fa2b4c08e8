package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.ViewModelProvider
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import apistub.ApiStandIn
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.responses.LoginBody
import com.flutterwave.ravemerchantapp.responses.SwitchAccountBody
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets a fresh API stand-in seeded from stubs/api-data.json, with the app's API setting
 * pointed at it; statics that outlive one test's Application are reset after it. The database is
 * opened before it is closed, so that a query still opening it can't deadlock with the close.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiStandIn
    val app: RaveMerchantApp get() = RuntimeEnvironment.getApplication() as RaveMerchantApp
    val prefs get() = SharedPrefsRepo(app)

    @Before
    fun startApi() {
        api = ApiStandIn()
        System.setProperty(API_URL_SETTING, api.start())
    }

    @After
    fun reset() {
        api.stop()
        RaveDb::class.java.getDeclaredField("INSTANCE").run { isAccessible = true; (get(null) as RaveDb?)?.run { openHelper.writableDatabase; close() }; set(null, null) }
        EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").run { isAccessible = true; set(null, null) }
        val firestore = FirebaseFirestore.getInstance()
        listOf("collections", "listeners").forEach {
            (FirebaseFirestore::class.java.getDeclaredField(it).apply { isAccessible = true }.get(firestore) as HashMap<*, *>).clear()
        }
    }

    /** Runs the main looper until [done] holds, while network and database threads work. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Stores what logging in and choosing the user's first business store, through the API. */
    fun signIn(email: String = "ada@shop.test", password: String = "secret123") = runBlocking {
        val repo = NetworkRepo()
        val login = repo.call { repo.api.signUp(LoginBody(email, password), APP_ID) }.data!!.data
        val business = repo.call { repo.api.fetchSubAccount(email, APP_ID) }.data!!.data!!.first()
        val switched = repo.call { repo.api.switchAccount(login.token!!, APP_ID, SwitchAccountBody(business.id)) }.data!!.data
        prefs.saveLoginResponse(switched)
        prefs.saveMerchantId(repo.call { repo.api.fetchMerchantId(switched.token!!, APP_ID) }.data!!.data.id)
        prefs.saveMerchantName(business.business_name)
        prefs.canNavToApp()
    }
}
