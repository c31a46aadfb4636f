/*
 * Loads, polls and locally caches the chat messages of one work order, returning each chat id at
 * most once through addChatLs. getServiceWorkOrderChatInfo fills info, which sets the polling
 * interval. getCacheFromLocal records cached chat ids in msgSet. getHistoryFromService loads older
 * messages and then starts the loop in chatLsLooperFromService. Each poll sends the newest and
 * unread chat ids, then hands read status and unseen messages to the callback on the main thread.
 * onDestroy clears the fragment and callbacks, then stores the given messages under a key built
 * from the user id and workId.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.data_base.LitePalHelper
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.doPost
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {
    private var mFragment: AgentFragment? = null
    private var job: Job? = null
    /**
     * Chat ids already handed out or loaded from the cache; addChatLs emits a message only when
     * its id is added here for the first time.
     */
    private val msgSet = hashSetOf<String>()

    fun withFragment(fragment: AgentFragment) {
        this.mFragment = fragment
    }

    var workId: String = ""

    var info: OnLineBean? = null
    var mUnfilledHeight: UnfilledHeight? = null
    private var mRepositoryCallback: DataRepositoryCallback? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    /**
     * The first poll result is applied at once; every later one waits dataTime seconds before it
     * is applied.
     */
    private var isFirstReadStatusLoader: Boolean = true

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    private fun onChatLsFromService() {
        // An empty string is sent when there is no callback or no last chat.
        val chatId = mRepositoryCallback?.getLastChat()?.chatId ?: ""
        val ls = mRepositoryCallback?.getChatListUnRead()?.map { it.chatId } ?: emptyList()
        doPost(
            "/kkservingWoOrChListNext",
            listOf(
                "work_id" to workId,
                "chat_id" to chatId,
                "noreadList" to ls.joinToString()
            )
        ).forRequest(
            modelParse = ModelParse(ChatListBeanLs::class.java)
        ) {
            if (it.isSuccess) {
                // Stays empty when the response has no readList, so refreshReadList is still
                // called, with an empty map.
                val maps = mutableMapOf<String, String>()
                val readList = it.model?.readList
                if (readList != null) {
                    // readList is written back to JSON and read again as Map<String, String>;
                    // TypeBuilder supplies the generic type that a plain class literal cannot
                    // carry.
                    maps.putAll(
                        GsonUtils.fromJson<Map<String, String>>(
                            GsonUtils.toJson(readList),
                            TypeBuilder
                                .newInstance(Map::class.java)
                                .addTypeParam(java.lang.String::class.java)
                                .addTypeParam(java.lang.String::class.java)
                                .build()
                        )
                    )
                }
                mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                    mRepositoryCallback?.refreshReadList(maps)
                    if (!isFirstReadStatusLoader) {
                        // For example, dataTime 3 waits 3000 ms and a null dataTime waits 0. The
                        // wait runs in this separate coroutine, so it does not hold up the polling
                        // loop.
                        delay((it.model?.dataTime ?: 0) * 1000L)
                    }
                    isFirstReadStatusLoader = false
                    val list = it.model?.list ?: emptyList()
                    // The callback runs only when the server list is non-empty, but it can still
                    // get an empty list when every id was already in msgSet.
                    if (list.isNotEmpty()) mRepositoryCallback?.chatListLooper(addChatLs(list))
                    // A new info only affects the interval the next time chatLsLooperFromService
                    // is called, because the loop computes its delay once.
                    it.model?.info?.let { i -> info = i }
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
            }
        }
    }

    private fun onKeyTag(): String {
        // The cache is separate for each user and work order, so workId must be set before loading
        // or saving.
        return "${TAG}-${AgentSp.getUserid()}-${workId}"
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper().saveOnLineMsg(onKeyTag(), ls)
    }

    fun addChatLs(
        list: List<ChatListBean>?
    ): List<OnLineMsgBean> {
        val ls = mutableListOf<OnLineMsgBean>()
        list?.onEach {
            Log.d(
                TAG,
                "addChatLs: ${GsonUtils.toJson(it)}"
            )
            // A null result from onCreate adds nothing, but its id is still marked as seen.
            if (msgSet.add(it.chatId)) {
                OnLineMsgBean.onCreate(it)?.also { msg ->
                    ls.add(msg)
                }
            }
        }
        return ls
    }

    fun chatLsLooperFromService() {
        // Cancelling the previous job keeps one poller per repository.
        job?.cancel()
        // For example, onLoopTime 5 gives 5000 ms, and with no info the delay is 2000 ms.
        val time = (info?.onLoopTime() ?: 2L) * 1000L
        // The job is null when no fragment is attached. Otherwise the loop lives in the fragment's
        // lifecycle scope.
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            // In practice it repeats until the job is cancelled or the scope ends.
            repeat(Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService()
                delay(time)
            }
        }
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val items = mutableListOf<OnLineMsgBean>()
        LitePalHelper.withLitePalHelper().findOnLineMsg(onKeyTag()) {
            it.forEach { msg ->
                msgSet.add(msg.mChatModel?.chatId ?: "")
                items.add(msg)
            }
            Log.d(
                TAG,
                "getCacheFromLocal: $items"
            )
            res.invoke(items)
        }
    }

    fun getHistoryFromService(showToast: Boolean) {
        // Asks for messages before the oldest one shown; an empty string is sent when there is
        // none.
        val chatId = mRepositoryCallback?.getFirstChat()?.chatId ?: ""
        doPost(
            "/kkservingWoOrChListPre",
            listOf(
                "work_id" to workId,
                "chat_id" to chatId
            )
        ).forRequest(
            modelParse = ModelParse(
                ChatListBeanLs::class.java
            )
        ) {
            if (it.isSuccess) {
                // Sorted ascending by chatIdNum before duplicates are filtered out.
                mRepositoryCallback?.chatFormer(
                    addChatLs(
                        it.model?.list
                            ?.sortedBy { chatListBean ->
                                return@sortedBy chatListBean.chatIdNum()
                            }
                    )
                )
                // Polling starts only after history has been delivered.
                chatLsLooperFromService()
            } else {
                if (showToast) {
                    ToastView.toastInfo(
                        Agent.getContext(),
                        it.e?.message ?: ""
                    )
                }
                // On failure an empty list is still passed to chatFormer, and polling starts
                // anyway.
                mRepositoryCallback?.chatFormer(emptyList())
                chatLsLooperFromService()
            }
        }
    }

    fun getServiceWorkOrderChatInfo() {
        doPost(
            "/kkservingWoOrChInfo",
            listOf("work_id" to workId)
        ).forRequest(
            modelParse = ModelParse(OnLineBeanInfo::class.java)
        ) {
            if (it.isSuccess) {
                // The interval used by chatLsLooperFromService comes from this info.
                info = it.model?.info
                mServiceWorkOrderChatInfo?.onSuccess()
            } else {
                mServiceWorkOrderChatInfo?.onError(
                    it.e?.message ?: Agent.getContext().getString(
                        R.string.agent_str_not_network
                    )
                )
            }
        }
    }

    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        this@DataRepository.mFragment = null
        this@DataRepository.mUnfilledHeight = null
        this@DataRepository.mRepositoryCallback = null
        this@DataRepository.mServiceWorkOrderChatInfo = null
        // Runs after the callbacks are cleared; the cache key still uses the current workId, and
        // an empty collection saves nothing.
        if (ls.isNotEmpty()) onSave(ls)
    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }

}
