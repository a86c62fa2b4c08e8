/*
 * Handles sign-in. Entered credentials are checked locally and passed to LoginViewModel.login only
 * when both fields pass. The view model's LiveData then drives the screen: it fills in the email
 * field, shows or dismisses a progress dialog, raises toasts, and opens either account selection
 * or VendActivity. Observers are registered before vm.onInit runs.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    val vm by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }
    // The dialog is created lazily, on the first show or dismiss requested by the progress
    // observer.
    val progressDialog by lazy { SpotsDialog(this,"Please wait...") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        enterBtn.setOnClickListener {
            validateForm()
        }

        setUpObservers()

        vm.onInit()

    }

    private fun setUpObservers(){
        vm.identifierLd.observe(this, Observer {
            it?.let {
                emailEt.setText(it)
            }
        })

        vm.progressIndicatorLd.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        vm.authLd.observe(this, Observer {
            it?.let {

            }
        })

        vm.navToAccountSelectionLd.observe(this, Observer {
            it?.let {
                // Navigation happens only when getContentIfNotHandled returns true. Null or false
                // leaves the screen as it is.
                it.getContentIfNotHandled()?.let {
                    if(it) {
                        val intent = Intent(this, AccountSelectionActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })

        vm.navToAppLd.observe(this, Observer {
            it?.apply {
                getContentIfNotHandled()?. let {
                    if(it) {
                        val intent = Intent(this@LoginActivity, VendActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes the task's existing
                        // activities, so VendActivity becomes the root and Back cannot return to
                        // login. The account selection route, by contrast, keeps this activity on
                        // the back stack.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }

            }
        })

        vm.toastLd.observe(this, Observer {
            it?.let {
                Toast.makeText(this,it,Toast.LENGTH_LONG).show()
            }
        })
    }


    private fun validateForm() {

        // Errors from an earlier attempt are cleared first. Both checks then run independently, so
        // each bad field shows its own error at the same time.
        clearFieldErrors()

        val username = emailEt.text.toString()
        val password = passEt.text.toString()

        var isValid = true

        if (!Utils.isEmailValid(username)) {
            emailEt.error = "Enter a valid email"
            isValid = false
        }

        // Only an empty password is rejected. The text is not trimmed, so a password made of
        // spaces passes.
        if (password.isEmpty()) {
            passEt.error = "Enter a valid password"
            isValid = false
        }

        // login runs only when both checks pass. For example, a valid email with an empty password
        // sets the password error and sends nothing.
        if(isValid){
            vm.login(username, password)
        }
    }

    private fun clearFieldErrors() {
        emailEt.error = null
        passEt.error = null
    }

}
