/*
 * Drives the sign-in screens end to end under Robolectric. Each test builds an activity, types
 * into its fields and clicks. Robolectric only records the intents an activity starts, so the test
 * takes each recorded intent and builds the next activity from it by hand. Results are read from
 * views, toasts, dialogs, the saved prefs and the database tables. The tests cover field checks
 * and a wrong password, choosing a business and relaunching, the home tabs and logging out, an
 * expired token, and a stopped server.
 */
package com.flutterwave.ravemerchantapp

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

class LoginFlowTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume. With no intent given, it uses
     * an explicit intent for that class.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent = Intent(app, c)) = Robolectric.buildActivity(c, i).setup().get()
    /**
     * nextStartedActivity removes the intent it returns, so a second call waits for a later start
     * rather than seeing the same one again.
     */
    private fun Activity.next(): Intent = waitFor { shadowOf(this).nextStartedActivity }
    /**
     * Repeats f until it gives a non-null value and returns that value; if f never does,
     * waitUntil's own limits decide the outcome.
     */
    private fun <T> waitFor(f: () -> T?): T { var v: T? = null; waitUntil { v = f(); v != null }; return v!! }
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun LoginActivity.enter(email: String, pass: String) {
        findViewById<EditText>(R.id.emailEt)!!.setText(email); findViewById<EditText>(R.id.passEt)!!.setText(pass)
        findViewById<Button>(R.id.enterBtn)!!.performClick()
    }
    private fun rows(table: String): Int {
        var n = 0
        // The query runs on a separate thread, and join() completes before n is read, so the
        // returned count is the finished one.
        thread { RaveDb.getDatabase(app).query("SELECT * FROM $table", null).use { n = it.count } }.join()
        return n
    }

    @Test
    fun logInChooseBusinessAndStartAgain() {
        val lc = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = lc.get()
        // One click sets errors on both fields, so the email check does not stop the password
        // check.
        login.enter("ada@shop", "")
        assertEquals("Enter a valid email", login.findViewById<EditText>(R.id.emailEt)!!.error)
        assertEquals("Enter a valid password", login.findViewById<EditText>(R.id.passEt)!!.error)
        login.enter("ada@shop.test", "")
        assertNull(login.findViewById<EditText>(R.id.emailEt)!!.error)
        assertEquals("Enter a valid password", login.findViewById<EditText>(R.id.passEt)!!.error)
        // A failed check opens no dialog, so the dialog seen next belongs to the wrong-password
        // request.
        assertNull(ShadowDialog.getLatestDialog())
        login.enter("ada@shop.test", "wrong")
        // The dialog stays up while the request runs and closes once the server's error arrives as
        // a toast; the text matches the message ApiStandIn.login fails with.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Invalid email or password", waitFor { ShadowToast.getTextOfLatestToast() })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        login.enter("ada@shop.test", "secret123")
        val next = login.next()
        assertEquals(AccountSelectionActivity::class.java.name, next.component!!.className)
        assertNotNull(prefs.fetchLoginResponse()!!.token)
        // At this point no business has been chosen, so recreating the login screen starts
        // nothing; compare the relaunch at the end, which forwards straight on.
        lc.recreate()
        waitUntil { true }
        assertNull(shadowOf(lc.get()).nextStartedActivity)

        val choose = open(AccountSelectionActivity::class.java, next)
        val rv = choose.findViewById<RecyclerView>(R.id.subAccountsRv)!!
        // The signed-in user has two businesses, and the rows are checked by position.
        waitUntil { rv.childCount == 2 }
        assertEquals("Ada's Kitchen", rv.getChildAt(0).findViewById<TextView>(R.id.merchantNameTv).text)
        assertEquals("MER-20419", rv.getChildAt(1).findViewById<TextView>(R.id.merchantIdTv).text)
        // Choosing the second row switches account; NEW_TASK together with CLEAR_TASK leaves the
        // vending screen alone in a fresh task.
        rv.getChildAt(1).performClick()
        val toVend = choose.next()
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, toVend.flags)
        val vend = open(VendActivity::class.java, toVend)
        // The stored merchant id and the drawer header both follow the chosen business, not the
        // first one.
        assertEquals("MER-20419", prefs.fetchMerchantId())
        val header = vend.findViewById<NavigationView>(R.id.nav_view)!!.getHeaderView(0)
        assertEquals("Ada's Bakery", header.findViewById<TextView>(R.id.nav_header_title).text)
        assertEquals("bakery@shop.test", header.findViewById<TextView>(R.id.nav_header_email).text)

        // Once a business is chosen, starting from the launcher intent goes past login straight to
        // the vending screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val again = open(LoginActivity::class.java, launch)
        assertEquals(VendActivity::class.java.name, again.next().component!!.className)
    }

    @Test
    fun homeTabsAndLogOut() {
        signIn()
        // Seeds one product and one cart row so the logout check has rows whose removal it can
        // see.
        thread {
            RaveDb.getDatabase(app).daoAccess().run {
                insertProduct(Product("p1", "", "", "suya", "1200", "5", "", "", "suya"))
                insertCartItem(CartItem("p1", "suya", "1200", "5", 1))
            }
        }.join()
        val vend = open(VendActivity::class.java)
        val tabs = vend.findViewById<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("QUICK CHARGE", "ITEMS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals("Ada's Kitchen", vend.text(R.id.merchantNameTv))
        // Runs the drawer's logout item directly, without opening the drawer.
        vend.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(R.id.nav_logout, 0)
        val next = vend.next()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Polls because the tables are not necessarily cleared when the login intent is recorded;
        // both Cart and Inventory must end at zero rows.
        waitUntil { rows("Cart") + rows("Inventory") == 0 }
        assertNull(prefs.fetchLoginResponse())
        assertNull(prefs.fetchNavToApp())
        val login = open(LoginActivity::class.java, next)
        // The email is kept and prefilled after logout, while the saved login and nav flag are
        // gone, so this login screen forwards nowhere.
        assertEquals("ada@shop.test", login.text(R.id.emailEt))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun expiredSessionEndsOnLogin() {
        signIn()
        val vend = open(VendActivity::class.java)
        // 64801 seconds is one past 64800, the token lifetime ApiStandIn.login falls back to when
        // no token_refresh is sent. The next call that needs a session then gets 401 from
        // session().
        val start = api.now()
        api.now = { start + 64801 * 1000L }
        vend.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(R.id.nav_transactions, 0)
        // Opening transactions makes the first call with the expired token, and the app answers it
        // by dropping the saved login and returning to login with a toast.
        val tx = open(TxActivity::class.java, vend.next())
        val next = tx.next()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("You need to log in to continue", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.fetchLoginResponse())
    }

    @Test
    fun loginWithServerDownToastsAndStoresNothing() {
        // With the server stopped, the request fails before any reply arrives. Only the presence
        // of some toast is checked, not its text.
        api.stop()
        val login = open(LoginActivity::class.java)
        login.enter("ada@shop.test", "secret123")
        assertNotNull(waitFor { ShadowToast.getTextOfLatestToast() })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(prefs.fetchLoginResponse())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
