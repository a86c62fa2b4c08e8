/*
 * Loads the activity the launcher intent names, checks that it is LoginActivity, and draws its
 * decor view into an ARGB bitmap; NATIVE mode lets draw put real pixels in that bitmap.
 */
package com.flutterwave.ravemerchantapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android does, from the manifest's launcher intent, and writes a PNG of the
 * screen it opens to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        waitUntil { true }
        assertEquals(LoginActivity::class.java, screen.javaClass)
        screen.findViewById<EditText>(R.id.emailEt)
        screen.findViewById<EditText>(R.id.passEt)
        screen.findViewById<Button>(R.id.enterBtn)
        val root = screen.window.decorView
        // createBitmap throws when width or height is zero, so the window must already be laid out
        // here.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and opening the stream throws
        // if the target folder is absent.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
