/*
 * Drives the business-picking screen after login. onInit lists the businesses for the stored
 * login's email. onSubAccountSelected swaps the token for one bound to the chosen business, then
 * looks up that business's merchant id. Calls run on a main-dispatcher scope, so results go
 * straight into the LiveData fields that the screen observes. SharedPrefsRepo supplies the inputs
 * (email, token) and receives the outputs, so a login must be saved before either method runs.
 */
package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.flutterwave.ravemerchantapp.responses.SubAccount
import com.flutterwave.ravemerchantapp.responses.SwitchAccountBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AccountSelectionViewModel(val app: Application) : AndroidViewModel(app) {
    val subAccountsLd = MutableLiveData<List<SubAccount>>()
    val toastLd = MutableLiveData<String>()
    val progressIndicatorLd = MutableLiveData<Boolean>()
    val navToAppLd = MutableLiveData<Boolean>()

    val sharedPrefsRepo: SharedPrefsRepo by lazy { SharedPrefsRepo(app.applicationContext) }
    val repo: NetworkRepo by lazy { NetworkRepo() }

    /**
     * Parent of every coroutine started here; cancelling it in onCleared keeps a late response
     * from writing to LiveData after the screen is gone.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Lists the businesses of the logged-in user's email.
     */
    fun onInit() {
        // With no stored login the email is empty and the request is still sent with it.
        val email = sharedPrefsRepo.fetchLoginResponse()?.company?.business_email.orEmpty()
        progressIndicatorLd.value = true
        scope.launch {
            val result = repo.call { repo.api.fetchSubAccount(email, APP_ID) }
            progressIndicatorLd.value = false
            if (result.status == Status.SUCCESS) {
                sharedPrefsRepo.saveSubAccounts(result.data?.data)
                subAccountsLd.value = result.data?.data
            } else {
                toastLd.value = result.message
            }
        }
    }

    /**
     * Swaps the token for one bound to the chosen business, then stores that login, the business's
     * merchant id and name before the app opens.
     */
    fun onSubAccountSelected(subAccount: SubAccount) {
        // The first login's token is sent here; the switched login replaces it in storage below.
        val token = sharedPrefsRepo.fetchLoginResponse()?.token.orEmpty()
        progressIndicatorLd.value = true
        scope.launch {
            val switched = repo.call { repo.api.switchAccount(token, APP_ID, SwitchAccountBody(subAccount.id)) }
            if (switched.status != Status.SUCCESS) {
                progressIndicatorLd.value = false
                toastLd.value = switched.message
                return@launch
            }
            val login = switched.data?.data
            // Saved before the merchant lookup, so the switched token stays stored even if that
            // lookup fails and no navigation follows.
            sharedPrefsRepo.saveLoginResponse(login)
            // Uses the token from the switch response, not the one read at the start.
            val merchant = repo.call { repo.api.fetchMerchantId(login?.token.orEmpty(), APP_ID) }
            // Cleared before branching, since both outcomes end the wait.
            progressIndicatorLd.value = false
            if (merchant.status != Status.SUCCESS) {
                toastLd.value = merchant.message
                return@launch
            }
            sharedPrefsRepo.saveMerchantId(merchant.data?.data?.id)
            sharedPrefsRepo.saveMerchantName(subAccount.business_name)
            // Reached only after both calls succeeded, so any failure leaves this marker unset.
            sharedPrefsRepo.canNavToApp()
            navToAppLd.value = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
