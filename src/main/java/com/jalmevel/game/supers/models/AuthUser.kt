/*
 * Gson-mapped login user whose server token tk is decrypted into mTokenPri with a key tied to this
 * device and the configured game. The token getter decrypts lazily when nothing is cached, and
 * AgentLoginModelHolder decrypts on assignment; identity rests on userid alone.
 */
package com.jalmevel.game.supers.models

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import com.jalmevel.game.supers.agent_assiter.AgentConfigurator
import com.jalmevel.game.supers.utils.ApiCrypter
import com.jalmevel.game.supers.utils.MD5Util
import java.util.Objects
import kotlin.jvm.JvmStatic

/***
 * 用户登录
 */
data class AuthUser(
    @SerializedName("token")
    val tk: String? = null, @SerializedName("uid")
    val userid: String? = null,
    @SerializedName("nick")
    var user: String? = null,
    @SerializedName("notice")
    val notice: String? = null,
    @SerializedName("tips")
    val tips: String? = null,
    @SerializedName("vip")
    val vipIndex: Int = 0, @SerializedName("yz")
    val mYz: Int = 0,
    @SerializedName("yztime")
    val yzTime: String? = null,
    @SerializedName("edition")
    val edition: String? = null,
    @SerializedName("version")
    val version: Int = 0,
    @SerializedName("force")
    val force: Int = 0,
    @SerializedName("download")
    val download: String? = null,
    @SerializedName("auth")
    val auth: Int = 0,
    @SerializedName("openpay")
    val openPay: Int = 0,
    @SerializedName("info")
    var infoConfig: InfoConfig? = null,
    @SerializedName("lastLogInTime")
    var lastLogInTime: Long = 0L,
    @SerializedName("isreg")
    var isReg: Int? = 0,
    @SerializedName("mLogInType")
    var mLogInType:String = "",
    @SerializedName("mTokenPri")
    private var mTokenPri: String = "",
) {

    val token: String
        get() {
            // While mTokenPri stays empty after decrypting, every read repeats refreshToken.
            return mTokenPri.takeIf { it.isNotEmpty() }
                ?: kotlin.run {
                    refreshToken()
                    return@run mTokenPri
                }
        }

    override fun equals(other: Any?): Boolean {
        // toString is only userid, so users with the same userid are equal, matching hashCode,
        // which hashes only userid.
        return (other is AuthUser) && this.toString() == other.toString()
    }

    override fun hashCode(): Int {
        return Objects.hash(userid)
    }

    val isRegister: Boolean
        get() {
            return isReg == 1
        }

    /**
     * The result depends on the device id and the gameId and gameKey of AgentConfigurator, so it is
     * recomputed rather than trusted from storage.
     */
    fun refreshToken() {
        val deviceId: String = DeviceUtils.getUniqueDeviceId()
        val key = MD5Util.toMd5(AgentConfigurator.instance.gameId + deviceId).reversed()
        val reversedKeyMd5 = MD5Util.toMd5(AgentConfigurator.instance.gameKey).reversed()
        // The IV is a 16-character slice of the reversed gameKey digest, so that digest string
        // must be at least 26 characters or substring throws.
        val iv = reversedKeyMd5.substring(10, 26)
        mTokenPri = ApiCrypter.decrypt(tk, key, iv)
    }

    override fun toString(): String {
        return "${userid}"
    }

    companion object {

        @JvmStatic
        fun distinctByUserId(ls: List<AuthUser>): List<AuthUser> {
            val temp = hashSetOf<String>()
            val result = arrayListOf<AuthUser>()
            ls.forEach {
                // HashSet.add returns false for a userid already seen, so the first occurrence in
                // input order is kept.
                if (temp.add(it.toString())) {
                    result.add(it)
                }
            }
            return result
        }

        @JvmStatic
        fun order(ls: List<AuthUser>): List<AuthUser> {
            // Deduplication runs before sorting, so input order, not lastLogInTime, picks which
            // duplicate survives; the result lists the newest login first.
            return distinctByUserId(ls).sortedByDescending { it.lastLogInTime }
        }

    }
}
