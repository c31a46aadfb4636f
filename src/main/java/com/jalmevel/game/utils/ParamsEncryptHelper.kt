/*
 * Top-level helpers that sign and encrypt a request's pairs and post them with Fuel. onGameEncrypt
 * builds a TreeMap of device, app, session and caller fields and signs its concatenated values. It
 * then drops action, key and game, encrypts the rest with ApiCrypter, and returns three pairs
 * whose names come from generateKey. doPost and onGameEncryptStr wrap that result as a Fuel POST
 * or a name=value string. The scheme matches GameParamEncrypt.onEncrypt, but it adds tourist
 * fields when logged out and does not merge Agent.onGameRole data.
 */
package com.jalmevel.game.utils

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.PhoneUtils
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_info.GamerInfoDelegate
import com.jalmevel.game.supers.agent_assiter.AgentConfigurator
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ApiCrypter
import com.jalmevel.game.supers.utils.AppInfo
import com.jalmevel.game.supers.utils.DeviceUtil
import com.jalmevel.game.supers.utils.MD5Util
import java.util.TreeMap

/**
 * Post 请求参数加密
 */
private const val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
//加密参数后发起 Post 请求

fun String.doPost(params: List<Pair<String, Any?>> = listOf()): Request {
    // The encrypted pairs, not the original params, are handed to Fuel as the POST parameters.
    return this.httpPost(this.onGameEncrypt(params))
}

/**
 * The String extension above compiles to the same JVM signature, doPost(String, List), so this
 * plain variant needs its own JVM name. It only delegates to the extension.
 */
@JvmName("doPostPath")
fun doPost(url: String, params: List<Pair<String, Any?>> = listOf()): Request = url.doPost(params)

/*
 生成key
 切割随机字段 逆转 插入位置志 逆转得key
  */
private fun generateKey(tag: String): String {
    // Same naming scheme as GameParamEncrypt.generateKey. Example: with step 3, letters "xyz" and
    // insert 0, the reversed list z,y,x becomes g,y,x, joins to "gyx" and flips to "xyg", giving
    // gameId + "xyg0". The tag is therefore the last letter.
    val builder = StringBuilder(AgentConfigurator.instance.gameId)
    val step = (2..8).random()//产生2~8位随机数
    val shuffledTemp: String = source.map { it.toString() }.shuffled().subList(0, step).joinToString("")
    val insert = (0 until step).random()//产生随机插入位置
    val tempKey = shuffledTemp.reversed().map { it.toString() }.toMutableList() //逆序获取字段
    tempKey[insert] = tag
    return builder.append(tempKey.joinToString("").reversed()).append(insert).toString()
}

fun String.onGameEncrypt(ls: List<Pair<String, Any?>> = listOf()): List<Pair<String, Any>> {
    return ls.onGameEncrypt(this)
}

@SuppressLint("HardwareIds")
fun List<Pair<String, Any?>>.onGameEncrypt(url: String): List<Pair<String, Any>> {
    val gson = Gson()
    val mParams = mutableMapOf<String, Any>()
    // Null values become empty strings, so every caller field still reaches the map and the
    // signature.
    forEach { pair ->
        mParams[pair.first] = pair.second ?: ""
    }
    // 初始化samp 参数
    var dataSign: Any = ""
    var samp = ""
    // rand is 0 to 9. An even value sorts keys ascending and an odd one descending, and rand
    // travels in the payload so the same order can be rebuilt.
    val rand = (Math.random() * 10).toInt()
    //按 rand 奇偶决定升序或降序
    val comparator = Comparator<String?> { o1, o2 ->
        val a = o1 ?: ""
        val b = o2 ?: ""
        if (rand % 2 == 0) a.compareTo(b) else b.compareTo(a)
    }

    val map = TreeMap<String, Any>(comparator)
    // idfaOnly and is_tourist are added only while logged out, so they change both the signature
    // and the encrypted data.
    if (Agent.userEvent().isLogOut()) {
        with(map) {
            put("idfaOnly", DeviceUtil.getUUID(Agent.context))
            put("is_tourist", "1")
        }
    }

    with(map) {
        put("rand", "$rand")
        put("aps", AppInfo.gameChanel(Agent.context))
        put("device", DeviceUtil.getUUID(Agent.context))
        put("idfa", DeviceUtils.getUniqueDeviceId())
    }
    when (url) {
        "/kkapprove", "/kkauthenticate" -> mParams["onlyident"] = DeviceUtils.getUniqueDeviceId()
    }

    with(map) {
        put("game", Agent.configurator.gameId ?: "")
        put("isPhone", if (PhoneUtils.isPhone()) "1" else "0")//是否是手机
        put("imei", DeviceUtil.getUUID(Agent.context))//设备唯一标识
        put("phoneModel", if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND)//手机品牌
        put("model", if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL)//手机型号
        put("androidVersion", "${Build.VERSION.SDK_INT}")//SDK版本
        put("sdkVersion", AppInfo.gameVersion(Agent.context))//sdk版本号
        put("sdkPlatform", MetaDataUtils.getMetaDataInApp("mina_to_platform"))//Mina to 平台
        put("appVersion", "${AppUtils.getAppVersionName() + "-" + AppUtils.getAppVersionCode()}")
        put("key", Agent.configurator.gameKey)
        put("action", url)

        put("encrypt", "1")
        put("uid", AgentSp.getUserid())
        put("token", AgentSp.getToken())
    }
    // Caller fields, then role info, replace same-named fields set above. time is written after
    // both, so neither can replace it.
    for ((key, value) in mParams) {
        map[key] = value.toString()
    }
    for ((key, value) in GamerInfoDelegate.getInstance().roleInfo()) {
        map[key] = value.toString()
    }
    with(map) {
        put("time", "${(System.currentTimeMillis() / 1000)}")
    }
    val encrypTemp = StringBuilder()
    map.values.forEach {
        encrypTemp.append(it)
    }
    // Values are joined in the map's sorted order, then Base64 encoded with the line breaks
    // stripped before the MD5 taken at return.
    var sign: String = encrypTemp.toString()
    sign = Base64.encodeToString(sign.toByteArray(), Base64.DEFAULT).replace("\n", "")
    // Removing these three after signing keeps them out of the encrypted data, while the signature
    // still covers them.
    map.run {
        remove("action")
        remove("key")
        remove("game")
    }
    val strParams = gson.toJson(map)
    try {
        val gameId = MD5Util.toMd5(Agent.configurator.gameId)
        LogUtils.dTag("onGameEncrypt", "mGameIdCry: $gameId")
        // Encryption only runs when the game id digest is longer than 24 characters. Otherwise, or
        // on an exception, d stays an empty string.
        if (gameId.length > 24) {
            samp = ApiCrypter.encrypt(
                strParams, MD5Util.toMd5(Agent.configurator.gameKey),//key
                gameId.substring(4, 20)//iv
            )
        }
        dataSign = samp

    } catch (e: Exception) {
        e.printStackTrace()
    }
    Log.d("toJson", "dataSign $samp")
    // The pairs keep the order g, s, d, unlike the HashMap GameParamEncrypt.onEncrypt returns.
    return listOf(
        generateKey("g") to AgentConfigurator.instance.gameId,//g 为 gameId
        generateKey("s") to MD5Util.toMd5(sign),//s 为sign
        generateKey("d") to dataSign//d 为加密后的参数
    ).run {
        LogUtils.dTag("onGameEncrypt", "listOf: $this")
        this
    }
}

/**
 * Joins the three pairs as name=value with & between them. Names and values are appended as they
 * are, with no encoding.
 */
fun List<Pair<String, Any?>>.onGameEncryptStr(url: String): String {
    val builder = StringBuilder()
    val onGameEncrypt = this.onGameEncrypt(url)
    onGameEncrypt.forEachIndexed { index, pair ->
        builder.append(pair.first)
        builder.append("=")
        builder.append(pair.second)
        if (index < onGameEncrypt.size - 1) {
            builder.append("&")
        }
    }
    return builder.toString()
}
