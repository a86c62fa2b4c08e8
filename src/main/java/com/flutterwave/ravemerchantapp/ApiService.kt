/*
 * Retrofit interface for the app's HTTP calls: login and account switching, paged transaction
 * queries, merchant id and sub-account lookups, and NFC card resolution, payment and fee
 * resolution. Each method returns a Deferred Response, so callers await it in a coroutine and
 * check the status and body themselves. Non-2xx codes arrive as a Response rather than as a thrown
 * exception. Paths begin with a slash, so Retrofit resolves them against the host of the base URL
 * and drops any path it has.
 */
package com.flutterwave.ravemerchantapp

import com.flutterwave.ravemerchantapp.responses.LoginBody
import com.flutterwave.ravemerchantapp.responses.LoginResponse
import com.flutterwave.ravemerchantapp.responses.MerchantFeeResolveResponse
import com.flutterwave.ravemerchantapp.responses.MerchantIdResponse
import com.flutterwave.ravemerchantapp.responses.SubAccountsResponse
import com.flutterwave.ravemerchantapp.responses.SwitchAccountBody
import com.flutterwave.ravemerchantapp.responses.TxResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @POST("/login")
    fun signUp(@Body body: LoginBody, @Header("v3-xapp-id") appId: String): Deferred<Response<LoginResponse>>

    /**
     * The paging values are sent as strings in the page, per_page and include_meta query
     * parameters.
     */
    @GET("/v2/transactions/query")
    fun fetchTx(
            @Header("flw-auth-token") authToken: String,
            @Header("v3-xapp-id") appId: String,
            @Query("page") pageIndex: String,
            @Query("per_page") pageCount: String,
            @Query("include_meta") includeMeta: String
    ): Deferred<Response<TxResponse>>

    @POST("/merchant/tokens/create")
    fun switchAccount(
            @Header("flw-auth-token") authToken: String,
            @Header("v3-xapp-id") appId: String,
            @Body body: SwitchAccountBody
    ): Deferred<Response<LoginResponse>>

    @GET("/v2/services/barter/merchant_id")
    fun fetchMerchantId(
            @Header("flw-auth-token") authToken: String,
            @Header("v3-xapp-id") appId: String
    ): Deferred<Response<MerchantIdResponse>>

    /**
     * Retrofit URL-encodes cardId and places it in the path.
     */
    @GET("/api/v1/barter/nfc/customer/resolve/{cardId}")
    fun resolveCardId(@Path("cardId") cardId: String) : Deferred<Response<ResolvedCardResponse>>

    @POST("/api/v1/barter/nfc/pay/merchant")
    fun merchantPay(@Body body: MerchantPaymentRequest): Deferred<Response<GenericResponse>>

    /**
     * The id and currency fill the path, while the customer reference, user id and hash go in
     * request headers.
     */
    @GET("/api/v1/barter/pay/merchant/resolve/{id}/{currency}")
    fun resolveFee(
            @Path("id") id: String,
            @Path("currency") currency: String,
            @Header("CustomerReference") customerRef: String,
            @Header("UserId") userId: String,
            @Header("Hash") hash: String
            ): Deferred<Response<MerchantFeeResolveResponse>>

    /**
     * Unlike the other account lookups, this call sends no auth token header; email and appId go
     * in the query string.
     */
    @GET("/v2/merchant/businesses")
    fun fetchSubAccount(
            @Query("email") email: String,
            @Query("appId") appId: String): Deferred<Response<SubAccountsResponse>>
}
