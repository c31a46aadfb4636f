/*
 * Turns a request's parameters into three entries: the game id, a signature and an encrypted data
 * blob. onEncrypt merges the caller's values with device and account fields in a TreeMap whose
 * sort direction is picked at random on each call. It builds the signature from the ordered values
 * and then encrypts the rest of the map as JSON. onEncryptStr joins the result into a query
 * string. generateKey names each entry, so the names change from call to call.
 */
package com.jalmevel.game.supers.agent_assiter

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ApiCrypter
import com.jalmevel.game.supers.utils.AppInfo
import com.jalmevel.game.supers.utils.DeviceUtil
import com.jalmevel.game.supers.utils.MD5Util
import com.jalmevel.game.supers.utils.context.AppContext
import java.util.TreeMap

/**
 * Builds a random name from gameId, then 2 to 8 distinct characters from source with one of them
 * replaced by tag, then that slot's index counted from the end. For example, the pick "aBc" with
 * newIndex 0 and tag "g" reverses to "cBa", becomes "gBa", reverses back to "aBg" and gives gameId
 * + "aBg0".
 */
private fun generateKey(tag: String): String {
    val builder = StringBuilder(AgentConfigurator.getInstance().gameId)
    val random = (2..8).random()
    val keys = source.toList().map {
        "$it"
    }.shuffled().subList(0, random)
    val joinToString = keys.joinToString("")
    val newIndex = (0 until random).random()
    val list = joinToString.reversed().toList().map {
        "$it"
    }.toMutableList()
    list[newIndex] = tag
    builder.append(list.joinToString("").reversed()).append(newIndex)
    return builder.toString()
}

private const val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

fun List<Pair<String, Any?>>.onEncrypt(url: String): List<Pair<String, Any?>> {
    val builder = StringBuilder()
    val gson = Gson()
    val mapData = mutableMapOf<String, Any?>()
    for (pair in this) {
        // Null values are dropped, so they never reach the signature or the data blob.
        if (pair.second != null) {
            mapData[pair.first] = pair.second ?: ""
        }
    }
     // position is 0 to 9. An even value sorts keys ascending and an odd value sorts them
     // descending, and the value itself is sent as rand.
     val position = (Math.random() * 10).toInt()
      var dataSign: String? = ""
      val treeMap = TreeMap<String, String>(Comparator<String?> { key1, key2 ->
               if (position % 2 == 0) {
                   (key1 ?: "").compareTo((key2 ?: ""))
               } else {
                   (key2 ?: "").compareTo((key1 ?: ""))
               }
           })
           treeMap["rand"] = position.toString()
           treeMap["aps"] = AgentConfigurator.getInstance().gameId
           treeMap["device"] = DeviceUtil.getUUID(AppContext.getContext())
           treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()
           if (url == "/kkapprove" || url == "/kkauthenticate") {
               // For these two actions onlyident is added to the caller values, so it is copied
               // into the map with them.
               mapData["onlyident"] = DeviceUtils.getUniqueDeviceId()
           }
           treeMap["game"] = AgentConfigurator.getInstance().gameId ?: ""
           treeMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
           treeMap["imei"] = DeviceUtil.getUUID(AppContext.getContext())
           treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
           treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
           treeMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
           treeMap["sdkVersion"] = AppInfo.gameVersion(AppContext.getContext())
           treeMap["key"] = AgentConfigurator.getInstance().gameKey
           treeMap["action"] = url
           treeMap["encrypt"] = "1"
           treeMap["uid"] = AgentSp.getUserid()
           treeMap["token"] = AgentSp.getToken()
           // Caller entries are written after the fixed fields, so a caller key such as token
           // replaces the built-in value.
           for (entry in mapData.entries) {
               treeMap[entry.key] = entry.value.toString()
           }
            // time is added last, in whole seconds, before signing, so it is part of the
            // signature.
            treeMap["time"] = (System.currentTimeMillis() / 1000).toString()
           //签名：所有值拼接后用android.util.Base64（Base64.DEFAULT模式）编码，去掉换行符\n，再进行md5加密。
           for (value in treeMap.values) {
               builder.append(value)
           }
           val sign = Base64.encodeToString(builder.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")
           // These three are removed only after signing, so they count toward the signature but
           // are not sent inside the data blob.
           treeMap.remove("action")
           treeMap.remove("key")
           treeMap.remove("game")
           val dataSignStr = gson.toJson(treeMap)
           try {
               val md5GameId = MD5Util.toMd5(AgentConfigurator.getInstance().gameId)
               // The third argument takes characters 5 through 23 of the gameId's MD5 string,
               // hence the length check. If the check fails or encryption throws, dataSign stays
               // an empty string.
               if (md5GameId.length > 24) {
                   val md5GameKey = MD5Util.toMd5(AgentConfigurator.getInstance().gameKey)
                   dataSign = ApiCrypter.encrypt(dataSignStr, md5GameKey, md5GameId.substring(5, 24))
               }
           } catch (e: java.lang.Exception) {
               e.printStackTrace()
           }
           Log.d("toJson", "dataSign " + dataSign)
    // The signature sent is the MD5 of the Base64 text, not the Base64 itself.
    return listOf(
        Pair(generateKey("g"), AgentConfigurator.getInstance().gameId),
        Pair(generateKey("s"), MD5Util.toMd5(sign)),
        Pair(generateKey("d"), dataSign)
    )
}

/**
 * Joins the three pairs as name=value with & between them, and appends the values as they are.
 */
fun List<Pair<String, Any?>>.onEncryptStr(url: String): String {
    val builder = StringBuilder()
    val encrypted = onEncrypt(url)
    encrypted.forEachIndexed { index, it ->
        builder.append(it.first).append("=").append(it.second)
        if (index < encrypted.size - 1) {
            builder.append("&")
        }
    }
    return builder.toString()
}
