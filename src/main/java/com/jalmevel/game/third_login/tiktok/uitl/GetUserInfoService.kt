package com.jalmevel.game.third_login.tiktok.uitl

import com.jalmevel.game.third_login.tiktok.TiktokAccessTokenResponse
import com.jalmevel.game.third_login.tiktok.model.UserInfoResponse

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for TikTok's OAuth v2 endpoints. Paths start with "/", so they resolve against
 * the host in NetworkUtils. Form field names must match TikTok's parameter names exactly.
 */
interface GetUserInfoService {

    //TikTok Access Token
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code") code:String,
        @Field("client_key") clientKey:String,
        @Field("client_secret") clientSecret:String,
        @Field("grant_type") grantType:String,
        @Field("redirect_uri") redirectUri:String,
        @Field("code_verifier") codeVerifier:String,
    ):Call<TiktokAccessTokenResponse>





    //TikTok User Info
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields:String = "open_id,union_id,avatar_url,display_name"
    ):Call<UserInfoResponse>

    /**
     * The token to revoke goes in the "token" field with the same client key and secret used to
     * get it. The reply body is not read.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String,
    ):Call<ResponseBody>

}
