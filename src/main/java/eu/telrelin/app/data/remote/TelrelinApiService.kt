/*
 * Declares the backend HTTP endpoints as Retrofit suspend functions. Callers run them from a
 * coroutine and get a parsed model object back, or a thrown exception when the call fails. Reads
 * pass the user id as a userId query parameter, and writes post request bodies. The TimRodina and
 * Gamivo calls back CouponsViewModel's load-and-claim flow.
 */
package eu.telrelin.app.data.remote

import eu.telrelin.app.data.model.ClaimCouponRequest
import eu.telrelin.app.data.model.ClaimGamivoRequest
import eu.telrelin.app.data.model.Coupon
import eu.telrelin.app.data.model.GamivoCoupon
import eu.telrelin.app.data.model.LoginRequest
import eu.telrelin.app.data.model.LoginResponse
import eu.telrelin.app.data.model.RegisterRequest
import eu.telrelin.app.data.model.RegisterResponse
import eu.telrelin.app.data.model.RenewCardRequest
import eu.telrelin.app.data.model.TimRodinaCoupon
import eu.telrelin.app.data.model.User
import eu.telrelin.app.data.model.WalletResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TelrelinApiService {
    
    @GET("/api/panel")
    suspend fun getUserStatus(
        @Query("userId") userId: Int
    ): User



    @POST("/api/panel/register")
    suspend fun register(
        @Body request: RegisterRequest
    ): RegisterResponse
    
    @POST("/api/panel/login")
    suspend fun login(
        @Body request: LoginRequest
    ): LoginResponse

    /**
     * JvmSuppressWildcards keeps the map's value type exact in the generated signature, so
     * Retrofit's converter serializes the body as Map<String, User>.
     */
    @POST("/api/wallet")
    suspend fun addToWallet(
        @Body request: Map<String, @JvmSuppressWildcards User>
    ): WalletResponse

    @POST("/api/panel/card/renew")
    suspend fun renewCard(
        @Body request: RenewCardRequest
    ): User

    /**
     * Returns one coupon object for the user, whereas the Gamivo history comes back as a list.
     */
    @GET("/api/cupons")
    suspend fun getTimRodinaHistory(@Query("userId") userId: Int): TimRodinaCoupon

    @POST("/api/cupons/claim")
    suspend fun claimTimRodinaCoupon(
        @Body request: ClaimCouponRequest
    ): TimRodinaCoupon

    @GET("/api/cupons/redirect")
    suspend fun getRedirectCoupons(): List<Coupon>

    @GET("/api/gamivo/history")
    suspend fun getGamivoHistory(@Query("userId") userId: Int): List<GamivoCoupon>

    @POST("/api/gamivo/claim")
    suspend fun claimGamivoCoupon(
        @Body request: ClaimGamivoRequest
    ): GamivoCoupon
}
