package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.flutterwave.ravemerchantapp.responses.PageInfo
import com.flutterwave.ravemerchantapp.responses.Tx
import com.flutterwave.ravemerchantapp.responses.TxResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TxViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * The last page loaded and every row shown so far, a date row Tx(yyyy-MM-dd) before each day.
     */
    val txLd = MutableLiveData<Pair<PageInfo, List<Tx>>>()
    val selectedTxLd = MutableLiveData<Tx>()
    val progressIndicatorLd = MutableLiveData<Boolean>()
    val loadMoreLd = MutableLiveData<Boolean>()
    val toastLd = MutableLiveData<String>()

    val sharedPrefsRepo: SharedPrefsRepo by lazy { SharedPrefsRepo(app.applicationContext) }
    val repo: NetworkRepo by lazy { NetworkRepo() }

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun fetchTx() {
        progressIndicatorLd.value = true
        scope.launch {
            val result = fetchPage(1)
            progressIndicatorLd.value = false
            if (result.status == Status.SUCCESS) {
                result.data?.data?.let { txLd.value = Pair(it.page_info, withDateRows(listOf(), it.transactions)) }
            } else {
                toastLd.value = result.message
            }
        }
    }

    /**
     * Appends the page after currentPage while the last page loaded is not the final one.
     */
    fun onLoadMore(currentPage: Int?) {
        val shown = txLd.value ?: return
        if (currentPage == null || currentPage >= (shown.first.total_pages ?: 0)) return
        loadMoreLd.value = true
        scope.launch {
            val result = fetchPage(currentPage + 1)
            if (result.status == Status.SUCCESS) {
                result.data?.data?.let { txLd.value = Pair(it.page_info, withDateRows(shown.second, it.transactions)) }
            } else {
                toastLd.value = result.message
            }
            loadMoreLd.value = false
        }
    }

    fun onSelectedTx(tx: Tx) {
        sharedPrefsRepo.saveTempTx(tx)
        selectedTxLd.value = tx
    }

    private suspend fun fetchPage(page: Int): Resource<TxResponse> {
        val token = sharedPrefsRepo.fetchLoginResponse()?.token.orEmpty()
        return repo.call { repo.api.fetchTx(token, APP_ID, page.toString(), "20", "1") }
    }

    /**
     * A date row goes in wherever a transaction's day differs from the row above it, so a day
     * running on from the rows already shown gets no second date row.
     */
    private fun withDateRows(shown: List<Tx>, page: List<Tx>): List<Tx> {
        val rows = shown.toMutableList()
        page.forEach {
            val date = it.date_created.take(10)
            if (rows.lastOrNull()?.date_created?.take(10) != date) rows.add(Tx(date))
            rows.add(it)
        }
        return rows
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
