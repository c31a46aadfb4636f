/*
 * Turns a request's parameters into three fields with randomly built names: the game id, an MD5
 * signature over every field, and the fields as JSON encrypted by ApiCrypter. onEncrypt adds
 * device, app, session and role data and returns the three fields as a map. normalCrypt signs only
 * the caller's fields plus rand and time, then encrypts the three-field JSON once more through
 * toCrypt. All three methods take the key and IV from Agent.configurator's gameKey and gameId in
 * the same way.
 */
package com.jalmevel.game.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_info.GamerInfoDelegate
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ApiCrypter
import com.jalmevel.game.supers.utils.AppInfo
import com.jalmevel.game.supers.utils.DeviceUtil
import com.jalmevel.game.supers.utils.MD5Util
import com.jalmevel.game.supers.utils.ParamEncrypt

class GameParamEncrypt : ParamEncrypt() {

    /**
     * Hides tag among random letters, so the field name changes on every call. Example: with
     * fChars 4, sChars "abcd" and posKey 1, the reversed list d,c,b,a gets "g" at index 1, joins
     * to "dgba", flips back to "abgd" and yields gameId + "abgd1". A reader finds the tag posKey
     * letters from the end of the letters. posKey is below fChars, at most 7, so the suffix is
     * always a single digit.
     */
    override fun generateKey(tag: String): String {
        val fChars = (2..8).random()
        val key = Agent.configurator.gameId
        val sChars = source.toMutableList().shuffled().subList(0, fChars).joinToString("")
        val posKey = (0 until fChars).random()
        val tmp = sChars.reversed().map { it.toString() }.toMutableList()
        tmp[posKey] = tag
        return "$key${tmp.joinToString("").reversed()}$posKey"
    }

    /**
     * Signs and encrypts only the caller's fields, then encrypts the resulting {g, s, d} JSON
     * again with the same key and IV. The returned string is empty whenever toCrypt's digest check
     * fails or encryption throws.
     */
    fun normalCrypt(
        param: Map<String, Any>
    ): String {
        val mGson = Gson()
        val params: MutableMap<String, Any> = mutableMapOf()
        params.putAll(param)

        // seed is 0 to 9. An even seed sorts keys ascending and an odd one descending, which fixes
        // the order in which values are concatenated for the signature.
        val seed: Int = (Math.random() * 10).toInt()
        val mPlatformParams: MutableMap<String, String> =
            sortedMapOf<String, String>({ o1, o2 ->
                if (seed % 2 == 0) (o1 ?: "").compareTo(o2 ?: "") else (o2 ?: "").compareTo(o1 ?: "")
            })
        // rand carries the seed inside the payload, so the order can be rebuilt. Caller fields are
        // put afterwards and replace rand or time if they use the same key.
        mPlatformParams["rand"] = "$seed"
        mPlatformParams["time"] = "${System.currentTimeMillis() / (1000)}"

        params.entries.forEach {
            mPlatformParams[it.key] = "${it.value}"
        }

        val mParamsStr = mGson.toJson(mPlatformParams)

        val sb: StringBuilder = StringBuilder()
        mPlatformParams.values.forEach {
            sb.append(it)
        }
        val signmd5 = sb.toString().toByteArray().run {
            Base64.encodeToString(this, Base64.DEFAULT).replace("\n", "")
        }

        val dataSign = try {
            val mGameIdCry = MD5Util.toMd5(Agent.configurator.gameId)
            Log.d("GameParamEncrypt", "onEncrypt: mGameIdCry $mGameIdCry")
            // The cipher only runs when the game id digest is longer than 24 characters, which
            // leaves room for substring(4, 20), a 16-character IV. Otherwise, or if encryption
            // throws, d is an empty string.
            if (mGameIdCry.length > 24) {
                //加密使用的key
                val key = MD5Util.toMd5(Agent.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                ApiCrypter.encrypt(mParamsStr, key, iv)
            } else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        // Each tag gets a fresh generateKey call, so the three names differ on every request and
        // the HashMap keeps no fixed order among them.
        val data = HashMap<String, Any>().apply {
            putAll(
                mapOf(
                    generateKey("g") to Agent.configurator.gameId,
                    generateKey("s") to MD5Util.toMd5(signmd5),
                    generateKey("d") to dataSign
                )
            )
        }

        val json = mGson.toJson(data)
        return toCrypt(json)
    }

    /**
     * Later puts win, so the order of the blocks below decides precedence. Caller params, which
     * include Agent.onGameRole's role info, replace the platform fields. GamerInfoDelegate role
     * data replaces those in turn, and time is written last so nothing can replace it.
     */
    override fun onEncrypt(url:String,param: Map<String, Any>): Map<String, Any> {
        val mGson = Gson()
        val params: MutableMap<String, Any> = mutableMapOf()
        params.putAll(param)
        params.putAll(Agent.onGameRole().roleInfo())

        val seed: Int = (Math.random() * 10).toInt()
        val mPlatformParams: MutableMap<String, String> =
            sortedMapOf<String, String>({ o1, o2 ->
                if (seed % 2 == 0) (o1 ?: "").compareTo(o2 ?: "") else (o2 ?: "").compareTo(o1 ?: "")
            })

        if(Agent.isDebug()){
            mPlatformParams["isDebug"] = "1"
        }

        mPlatformParams["rand"] = "$seed"
        mPlatformParams["aps"] = AppInfo.gameChanel(Agent.context)
        mPlatformParams["device"] = DeviceUtil.getUUID(Agent.context)
        mPlatformParams["idfa"] = DeviceUtils.getUniqueDeviceId()

        // onlyident is put into params, not the map, and reaches the map through the copy loop
        // below.
        if (url == "/kkapprove" || url =="/kkauthenticate") {
            params["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }

        mPlatformParams["game"] = Agent.configurator.gameId ?: ""
        mPlatformParams["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        mPlatformParams["imei"] = DeviceUtil.getUUID(Agent.context)
        mPlatformParams["phoneModel"] =
            if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        mPlatformParams["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        mPlatformParams["androidVersion"] = Build.VERSION.SDK_INT.toString()
        mPlatformParams["sdkVersion"] = AppInfo.gameVersion(Agent.context)
        mPlatformParams["sdkPlatform"] = MetaDataUtils.getMetaDataInApp("mina_to_platform")
        mPlatformParams["appVersion"] = AppUtils.getAppVersionName() + "-" + AppUtils.getAppVersionCode()
        mPlatformParams["key"] = Agent.configurator.gameKey
        mPlatformParams["action"] = url
        mPlatformParams["encrypt"] = "1"
        mPlatformParams["uid"] = AgentSp.getUserid()
        mPlatformParams["token"] = AgentSp.getToken()

        params.entries.forEach {
            mPlatformParams[it.key] = it.value.toString()
        }

        GamerInfoDelegate.getInstance().roleInfo().entries.forEach {
            mPlatformParams[it.key] = it.value.toString()
        }

        mPlatformParams["time"] = "${System.currentTimeMillis() / (1000)}"



        val sb: StringBuilder = StringBuilder()
        mPlatformParams.values.forEach {
            sb.append(it)
        }
        val signmd5 = sb.toString().toByteArray().run {
            Base64.encodeToString(this, Base64.DEFAULT).replace("\n", "")
        }
        Log.d("sign", MD5Util.toMd5(signmd5))

        Log.d("toJson", "toJson "+mGson.toJson(mPlatformParams.keys))
        // action, key and game are removed after signing, so the encrypted data lacks them. A
        // receiver must put back the url, game key and game id before it can rebuild s.
        mPlatformParams.remove("action")
        mPlatformParams.remove("key")
        mPlatformParams.remove("game")
        val mParamsStr = mGson.toJson(mPlatformParams)
        Log.d("toJson", "toJson22 "+mGson.toJson(mPlatformParams.keys))

        val dataSign = try {
            val mGameIdCry = MD5Util.toMd5(Agent.configurator.gameId)
            Log.d("GameParamEncrypt", "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                //加密使用的key
                val key = MD5Util.toMd5(Agent.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                ApiCrypter.encrypt(mParamsStr, key, iv)
            } else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        Log.d("GameParamEncrypt", "onEncrypt: dataSign "+dataSign)
        // Unlike normalCrypt, the three fields are returned as a map for the caller to post, with
        // no second toCrypt pass.
        val data = HashMap<String, Any>().apply {
            putAll(
                mapOf(
                    generateKey("g") to Agent.configurator.gameId,
                    generateKey("s") to MD5Util.toMd5(signmd5),
                    generateKey("d") to dataSign
                )
            )
        }
        return data
    }

    /**
     * Encrypts json with the MD5 of the game key as key and characters 4 to 19 of the game id's
     * MD5 as IV. It returns an empty string when that digest is 24 characters or shorter, or when
     * encryption throws.
     */
    fun toCrypt(json:String):String{
        try {
            val mGameIdCry = MD5Util.toMd5(Agent.configurator.gameId)
            Log.d("GameParamEncrypt", "onEncrypt: mGameIdCry $mGameIdCry")
            if (mGameIdCry.length > 24) {
                //加密使用的key
                val key = MD5Util.toMd5(Agent.configurator.gameKey)
                val iv = mGameIdCry.substring(4, 20)
                return ApiCrypter.encrypt(json, key, iv)
            } else return ""
        } catch (e: Exception) {
            e.printStackTrace()
            return  ""
        }
    }

    companion object{
        private const val TAG = "GameParamEncrypt"
    }

}
