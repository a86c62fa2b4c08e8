/*
 * Backs the login screen. onInit prefills the stored email and, when the stored flag shows a
 * business was already chosen, signals that the app should open at once. login posts the
 * credentials; on success it stores the response and signals the business-selection screen.
 * Navigation signals are wrapped in SingleLiveEvent, while progress and toast values are plain.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.flutterwave.ravemerchantapp.responses.LoginBody
import com.flutterwave.ravemerchantapp.responses.UserData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginViewModel(val app: Application) : AndroidViewModel(app) {
    val identifierLd = MutableLiveData<String>()
    val progressIndicatorLd = MutableLiveData<Boolean>()
    val authLd = MutableLiveData<UserData>()
    val navToAccountSelectionLd = MutableLiveData<SingleLiveEvent<Boolean>>()
    val navToAppLd = MutableLiveData<SingleLiveEvent<Boolean>>()
    val toastLd = MutableLiveData<String>()

    val sharedPrefsRepo: SharedPrefsRepo by lazy { SharedPrefsRepo(app.applicationContext) }
    val repo: NetworkRepo by lazy { NetworkRepo() }

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Fills in the last email; once a business was chosen the app opens without a new login.
     */
    fun onInit() {
        identifierLd.value = sharedPrefsRepo.fetchEmail()
        // The stored flag is nullable; null counts the same as false and the login screen stays.
        if (sharedPrefsRepo.fetchNavToApp() == true) {
            navToAppLd.value = SingleLiveEvent(true)
        }
    }

    fun login(username: String, password: String) {
        progressIndicatorLd.value = true
        scope.launch {
            // Credentials go as a LoginBody with the app id; AppTest.signIn uses the same call as
            // its login step.
            val result = repo.call { repo.api.signUp(LoginBody(username, password), APP_ID) }
            progressIndicatorLd.value = false
            if (result.status == Status.SUCCESS) {
                val data = result.data?.data
                // Stored before the navigation signal, so the next screen can read the token and
                // email from storage.
                sharedPrefsRepo.saveLoginResponse(data)
                authLd.value = data
                navToAccountSelectionLd.value = SingleLiveEvent(true)
            } else {
                toastLd.value = result.message
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending login so it cannot touch LiveData after the screen is cleared.
        job.cancel()
    }
}
