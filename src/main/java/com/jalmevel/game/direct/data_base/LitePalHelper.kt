package com.jalmevel.game.direct.data_base

import android.content.ContentValues
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.withKotlin.LitePal
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * Local cache of the service chats: per key (player and work order) the messages in their order,
 * each kept as its message JSON.
 */
class LitePalHelper private constructor() {

    companion object {
        private const val TABLE = "online_msg"
        private val instance by lazy { LitePalHelper() }

        fun withLitePalHelper(): LitePalHelper = instance
    }

    private fun db() = LitePal.getDatabase().apply {
        execSQL("CREATE TABLE IF NOT EXISTS $TABLE (msg_key TEXT NOT NULL, pos INTEGER NOT NULL, json TEXT NOT NULL)")
    }

    /** Replaces the messages kept under key with ls. */
    fun saveOnLineMsg(key: String, ls: Collection<OnLineMsgBean>) {
        val db = db()
        db.beginTransaction()
        try {
            db.delete(TABLE, "msg_key = ?", arrayOf(key))
            ls.forEachIndexed { i, item ->
                val model = item.mChatModel ?: return@forEachIndexed
                db.insert(TABLE, null, ContentValues().apply {
                    put("msg_key", key)
                    put("pos", i)
                    put("json", GsonUtils.toJson(model))
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Hands the messages kept under key, in their order, to res (empty when none). */
    fun findOnLineMsg(key: String, res: (List<OnLineMsgBean>) -> Unit) {
        val ls = mutableListOf<OnLineMsgBean>()
        db().query(TABLE, arrayOf("json"), "msg_key = ?", arrayOf(key), null, null, "pos").use { c ->
            while (c.moveToNext()) {
                val model = GsonUtils.fromJson(c.getString(0), ChatListBean::class.java) ?: continue
                OnLineMsgBean.onCreate(model)?.let { ls.add(it) }
            }
        }
        res.invoke(ls)
    }
}
