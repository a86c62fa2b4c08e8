package com.flutterwave.ravemerchantapp

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.flutterwave.ravemerchantapp.db.DaoAccess
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.db.SqlRepo
import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.MerchantFeeResolveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Charge by NFC: resolves the tapped card's customer, then the merchant's fee for that customer,
 * then pays the merchant with the PIN, sending the cart as meta.
 */
class ScanViewModel(val app: Application) : AndroidViewModel(app) {
    val amountLd = MutableLiveData<String>()
    val currencyLd = MutableLiveData<String>()
    val businessNameLd = MutableLiveData<String>()
    val cartItemsLd = MediatorLiveData<List<CartItem>>()
    val resolvingLd = MutableLiveData<Boolean>()
    val resolvedLd = MutableLiveData<Resource<ResolvedCardData>>()
    val onResolveErrorLd = MutableLiveData<String>()
    val feesProgressIndicatorLD = MutableLiveData<Boolean>()
    val merchantFeeLd = MutableLiveData<MerchantFeeResolveData>()
    // (currency symbol, fee amount)
    val feeLd = MutableLiveData<Pair<String, String>>()
    val transactingLd = MutableLiveData<Boolean>()
    val progressIndicatorLD = MutableLiveData<Boolean>()
    val toastLd = MutableLiveData<String>()
    val completeLd = MutableLiveData<MerchantPaymentRequest>()

    /**
     * Holds the card and its fee once both are known, null while either is missing.
     */
    val resolvedFeeMediator = MediatorLiveData<Pair<ResolvedCardData, MerchantFeeResolveData>>().apply {
        addSource(resolvedLd, Observer { value = resolvedFee() })
        addSource(merchantFeeLd, Observer { value = resolvedFee() })
    }

    val sharedPrefsRepo: SharedPrefsRepo by lazy { SharedPrefsRepo(app.applicationContext) }
    val dbRepo: SqlRepo by lazy { SqlRepo(app.applicationContext, dao) }
    val dao: DaoAccess by lazy { RaveDb.getDatabase(app.applicationContext).daoAccess() }
    // One cart rows source, so onInit on a recreated screen replaces it rather than adding another
    val cartRowsLd by lazy { dbRepo.cartItems }
    val repo: NetworkRepo by lazy { NetworkRepo() }

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private var total = ""
    private var currency = ""

    fun onInit(total: String) {
        this.total = total
        currency = Utils.getCurrencyFromCountry(sharedPrefsRepo.fetchLoginResponse()?.company?.country)
        currencyLd.value = currency
        amountLd.value = Utils.getCurrencySymbol(currency) + Utils.commarize(total)
        businessNameLd.value = sharedPrefsRepo.fetchMerchantName()
        fetchCartItems()
    }

    private fun fetchCartItems() {
        cartItemsLd.removeSource(cartRowsLd)
        cartItemsLd.addSource(cartRowsLd, Observer {
            it?.let {
                // One database row per unit: rows of a product become one item with qty = rows
                cartItemsLd.value = it.groupBy { it.productId }.map { (productId, rows) ->
                    val first = rows.first()
                    CartItem(productId, first.name, first.price, first.quantityInStock, rows.size)
                }
            }
        })
    }

    fun resolveCardId(cardId: String) {
        // A new card must not pair with the previous card's fee
        resolvedLd.value = null
        merchantFeeLd.value = null
        scope.launch {
            resolvingLd.value = true
            val result = repo.call { repo.api.resolveCardId(cardId) }
            resolvingLd.value = false
            ensureActive()
            val data = result.data?.Data
            if (data != null) {
                resolvedLd.value = Resource.success(data)
                resolveFee(data)
            } else {
                onResolveErrorLd.value = result.message ?: result.data?.Message
                toastLd.value = onResolveErrorLd.value
            }
        }
    }

    private fun resolveFee(card: ResolvedCardData) {
        scope.launch {
            feesProgressIndicatorLD.value = true
            val result = repo.call {
                repo.api.resolveFee(
                    sharedPrefsRepo.fetchMerchantId().orEmpty(), currency,
                    card.customerid, card.Id, Utils.hashString(card.customerid + card.Id)
                )
            }
            // Set before feeLd: false clears the fee text
            feesProgressIndicatorLD.value = false
            ensureActive()
            val data = result.data?.Data
            if (data != null) {
                sharedPrefsRepo.saveFee(data)
                feeLd.value = Pair(Utils.getCurrencySymbol(currency), feeOf(data))
                merchantFeeLd.value = data
            } else {
                toastLd.value = result.message
            }
        }
    }

    fun onPinSet(pin: String) {
        val (card, feeData) = resolvedFeeMediator.value ?: return
        val request = MerchantPaymentRequest(
            MerchantName = sharedPrefsRepo.fetchMerchantName(),
            TransactionAmount = total,
            Fee = feeOf(feeData),
            Remarks = "NFC payment",
            MerchantId = sharedPrefsRepo.fetchMerchantId(),
            Currency = currency,
            TransactionPin = pin,
            userId = card.Id,
            // Each item's value is its line amount (price x qty), which the transaction details
            // then list as the item's price
            meta = cartItemsLd.value?.map {
                Meta(it.name, BigDecimal(it.price).multiply(BigDecimal(it.qty)).toPlainString())
            }
        )
        scope.launch {
            transactingLd.value = true
            progressIndicatorLD.value = true
            val result = repo.call { repo.api.merchantPay(request) }
            transactingLd.value = false
            progressIndicatorLD.value = false
            ensureActive()
            if (result.status == Status.SUCCESS) {
                completeLd.value = request
            } else {
                toastLd.value = result.message
            }
        }
    }

    fun onBackPressed() {
        job.cancelChildren()
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    private fun resolvedFee(): Pair<ResolvedCardData, MerchantFeeResolveData>? {
        val card = resolvedLd.value?.data
        val fee = merchantFeeLd.value
        return if (card != null && fee != null) Pair(card, fee) else null
    }

    /**
     * total x FeePercent / 100, rounded up to two decimals as Utils.commarize shows it, so the fee
     * shown is the fee charged.
     */
    private fun feeOf(data: MerchantFeeResolveData): String =
        BigDecimal(total).multiply(BigDecimal(data.FeePercent)).divide(BigDecimal(100))
            .setScale(2, RoundingMode.UP).toPlainString()
}
