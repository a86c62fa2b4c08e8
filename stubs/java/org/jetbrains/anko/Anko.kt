// Stand-in for the Anko library (org.jetbrains.anko), which is not served here: only the two
// helpers the app calls, doAsync (SqlRepo) and Context.toast (ScanActivity).
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast
import java.util.concurrent.Executors

// One shared background thread, so writes run off the main thread in the order they were asked
// for; daemon, so it never keeps the process alive.
private val backgroundExecutor = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "anko-doAsync").apply { isDaemon = true }
}

fun <T> T.doAsync(task: T.() -> Unit) {
    backgroundExecutor.execute { task() }
}

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
