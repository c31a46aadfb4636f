/*
 * Runs a support-chat screen for one work order. It reads a title and work id from its arguments
 * and hosts a message-list child fragment that fetches the chat info. It reacts to the child's
 * onSuccess/onError callbacks by switching the input controls to match the order's state. Typed
 * text and picked images or videos each end in a post to the chat-add endpoint, and the returned
 * list is handed to the child. A panel switch helper coordinates the keyboard and the emoji panel,
 * and scrolls against the unfilled height the child reports. Ending or resuming service posts a
 * state change and refetches, and on destroy the fragment posts a sticky refresh event if that
 * happened.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.IssueFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.jalmevel.game.extra.view.FileImageView
import com.jalmevel.game.extra.view.FileImageViewCallback
import com.jalmevel.game.extra.view.FileVideoView
import com.jalmevel.game.extra.view.FileVideoViewCallBack
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.EventNotify
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.doPost

/**
 * Acts as the child list's callback target, through UnfilledHeight and ServiceWorkOrderChatInfo,
 * and as the emoji view's click and backspace listener.
 */
@Suppress("PrivatePropertyName")
class OnLineFragment : AgentFragment(), View.OnClickListener,
  OnEmojiClickListener, OnEmojiBackspaceClickListener, UnfilledHeight,
  ServiceWorkOrderChatInfo {
  private var mTitle = ""
  private var workId = ""
  /**
   * Guards the one-time attach of the child list, because onSuccess runs again after every
   * refetch.
   */
  private var isMsgListLoaded = false
  /**
   * Reported by the child through setUnfilledHeight and subtracted from the helper's default
   * scroll distance.
   */
  private var unfilledHeight = 0
  /**
   * Set once the user ends or resumes service; onDestroy checks it to decide whether to post the
   * refresh event.
   */
  private var isServiceChange = false
  /**
   * Created with the fragment, so it already exists when onCreate passes it the work id.
   */
  private val mMsgList: OnLineMsgListFragment = OnLineMsgListFragment.newInstance()
  private var mOnLineLoading: StateLayout? = null
  private var mChatFrame: View? = null
  private var mUploadLay: View? = null
  private var mInputEd: EditText? = null
  private var emjIcon: View? = null
  private var sendMsg: View? = null
  private var mChatOver: View? = null
  private var mUpLoadImg: FileImageView? = null
  private var mUpLoadVideo: FileVideoView? = null
  private var mHelper: PanelSwitchHelper? = null
  /**
   * Non-null only while the emoji panel is open with a positive height; it is torn down when the
   * keyboard shows or the panel collapses.
   */
  private var emojiView: EmojiView? = null
  private var mServiceGoOn: View? = null
  private var mServiceEndUp: View? = null
  
  companion object {
    private const val TAG = "OnLineFragment"
    /**
     * Stores the title and id under "mTitle" and "work_id", which onCreate reads back; a missing
     * key becomes an empty string there.
     */
    fun newInstance(mTitle: String, work_id: String): OnLineFragment =
                                                                         OnLineFragment()
                                                                           .apply {
                                                                             arguments =
                                                                                 bundleOf(
                                                                                   "mTitle" to mTitle,
                                                                                   "work_id" to work_id
                                                                                 )
                                                                           }
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mTitle = arguments?.getString("mTitle", "") ?: ""
    workId = arguments?.getString("work_id", "") ?: ""
    // The id must reach the child before lazyInit triggers its first fetch.
    mMsgList.setWorkId(workId)
  }
  
  override fun getLayoutId(): Int =
    R.layout.agent_main_on_line_fragment
  
  /**
   * Registers the retry action and then fetches once; results come back through onSuccess or
   * onError.
   */
  override fun lazyInit() {
    super.lazyInit()
    mOnLineLoading?.setMRetryAction {
      getServiceWorkOrderChatInfo()
    }
    getServiceWorkOrderChatInfo()
  }
  
  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    super.onInitView(view, savedInstanceState)
    mChatOver = view.findViewById(R.id.main_chat_over)
    mChatFrame = view.findViewById(R.id.main_chat_frame)
    mUpLoadImg = view.findViewById(R.id.img_v1)
    mUpLoadVideo = view.findViewById(R.id.video_v1)
    mUploadLay = view.findViewById(R.id.mUploadLay)
    mServiceEndUp = view.findViewById(R.id.july_end_up_service)
    mServiceGoOn = view.findViewById(R.id.july_service_go_on)
    mInputEd = view.findViewById(R.id.mInputEd)
    emjIcon = view.findViewById(R.id.emj_icon)
    sendMsg = view.findViewById(R.id.sendMsg)
    mOnLineLoading = view.findViewById(R.id.mOnLineLoading)
    mOnLineLoading?.setNoBackground(true)
    val mNavBack: TextView? = view.findViewById(R.id.mNavBack)
    mNavBack?.text = mTitle
    val clickListens = intArrayOf(
      R.id.mNavBack, R.id.issue_title,
      R.id.july_service_go_on, R.id.july_end_up_service, R.id.sendMsg
    )
    // Each id must exist in the layout, because the lookup result is used without a null check.
    clickListens.forEach { id -> view.findViewById<View>(id).setOnClickListener(this) }
    
    // The helper must exist before the next line, which hands the child its current value.
    onCreatePanelSwitchHelper()
    mMsgList.mHelper = mHelper
    mMsgList.setOnUnfilledHeight(this)
    mMsgList.setServiceWorkOrderChatInfo(this)
    // Returning false leaves the editor action unconsumed even after a send.
    mInputEd?.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEND) {
        mHelper?.hookSystemBackByPanelSwitcher()
        sendTxtMsg()
      }
      false
    }
    
    mUpLoadVideo?.attachFragment = this
    mUpLoadImg?.attachFragment = this
    
    mUpLoadImg?.setCallBack(object : FileImageViewCallback {
      // Only the first returned path is sent, with content type "1"; "2" is used for the video
      // view below.
      override fun onResult(ls: List<String>) {
        if (ls.isNotEmpty()) {
          chatAdd("1", ls[0])
        }
      }
      
      // The upload overlay stays visible until chatAdd's result handler hides it, on success or
      // failure.
      override fun onShowLoading() {
        mUploadLay?.visibility = View.VISIBLE
      }
    })
    
    mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {
      override fun onResult(ls: List<String>) {
        if (ls.isNotEmpty()) {
          chatAdd("2", ls[0])
        }
      }
      
      override fun onShowLoading() {
        mUploadLay?.visibility = View.VISIBLE
      }
    })
  }
  
  /**
   * Builds the helper at most once; later calls return early.
   */
  private fun onCreatePanelSwitchHelper() {
    if (mHelper != null) {
      return
    }
    mHelper = PanelSwitchHelper.Builder(this)
      //可选
      .contentScrollOutsideEnable(true)
      //可选
      .addEditTextFocusChangeListener {
        onFocusChange { _, hasFocus ->
          if (hasFocus) {
            mMsgList.scrollToBottom()
          }
        }
      }
      .addViewClickListener {
        onClickBefore { view ->
          if (view?.id == emjIcon?.id) {
            mMsgList.scrollToBottom()
          }
        }
      }
      .addKeyboardStateListener {
        // When the keyboard appears, the emoji view is released so that only one input surface is
        // active.
        onKeyboardChange { visible, _ ->
          if (visible) {
            emojiView?.tearDown()
            emojiView = null
          }
        }
      }
      //可选,添加面板改变监听
      .addPanelChangeListener {
        onKeyboard {
          //处理表情按钮状态
          emjIcon?.isSelected = false
        }
        
        onNone {
          emjIcon?.isSelected = false
        }
        
        onPanel { view ->
          emjIcon?.isSelected = view?.bindingTriggerViewId == emjIcon?.id
        }
        
        // Applies only to the panel bound to the emoji button. For example, a new height of 300
        // resizes emojiViewFrame to 300 and sets up the emoji view inside it, while a height of 0
        // tears it down.
        onPanelSizeChange { panelView, _, _, _, _, newHeight ->
          if (panelView?.bindingTriggerViewId == emjIcon?.id && panelView is PanelView) {
            if (newHeight > 0) {
              //使表情区域高度与面板高度一致
              val root = panelView.findViewById<View>(R.id.emojiViewFrame)
              val v = root.layoutParams
              v.height = newHeight
              root.layoutParams = v
              emojiView = panelView.findViewById(R.id.emojiView)
              emojiView?.let {
                it.setUp(
                  root,
                  this@OnLineFragment,
                  this@OnLineFragment,
                  null,
                  EmojiTheming.from(requireContext()),
                  NoRecentEmoji,
                  NoSearchEmoji
                )
              }
            } else {
              emojiView?.tearDown()
              emojiView = null
            }
          }
        }
      }
      //处理内容区域布局更新的接口定义
      .addContentScrollMeasurer {
        // With a default distance of 500 and 200 unfilled, the content scrolls by 300, so a short
        // list is not pushed off screen.
        getScrollDistance { defaultDistance ->
          defaultDistance - unfilledHeight
        }
        getScrollViewId { R.id.listMsg }
      }
      .build()
  }
  
  /**
   * Shows the loading state first; the child's fetch then ends in onSuccess or onError.
   */
  private fun getServiceWorkOrderChatInfo() {
    mOnLineLoading?.showLoading()
    mMsgList.getServiceWorkOrderChatInfo()
  }
  
  /**
   * Resets every control to the open-chat state, then hides them again only for a handed-over
   * order. Waiting and handling orders both show the end button. A null response keeps the open
   * state and leaves both service buttons as they were.
   */
  private fun upData(response: OnLineBean?) {
    mMsgList.onUpData()
    sendMsg?.visibility = View.VISIBLE
    // The input type is set only when it changes, so a poll does not restart the keyboard.
    if (response?.isHandOver() != true && mInputEd?.inputType != InputType.TYPE_CLASS_TEXT) {
      mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
    }
    emjIcon?.visibility = View.VISIBLE
    mUpLoadImg?.visibility = View.VISIBLE
    mUpLoadVideo?.visibility = View.VISIBLE
    mChatOver?.visibility = View.GONE
    mChatFrame?.isEnabled = true
    when {
      (response?.onWaiting() == true) -> {
        mServiceGoOn?.visibility = View.GONE
        mServiceEndUp?.visibility = View.VISIBLE
      }
      (response?.isHanding() == true) -> {
        mServiceGoOn?.visibility = View.GONE
        mServiceEndUp?.visibility = View.VISIBLE
      }
      (response?.isHandOver() == true) -> {
        mServiceGoOn?.visibility = View.VISIBLE
        if (mInputEd?.inputType != InputType.TYPE_NULL) mInputEd?.inputType = InputType.TYPE_NULL
        mServiceEndUp?.visibility = View.GONE
        mUpLoadImg?.visibility = View.GONE
        mUpLoadVideo?.visibility = View.GONE
        emjIcon?.visibility = View.INVISIBLE
        mChatOver?.visibility = View.VISIBLE
        mChatFrame?.isEnabled = false
        sendMsg?.visibility = View.GONE
      }
    }
  }
  
  /**
   * Shows the message in the error state, where the retry action set in lazyInit can refetch.
   */
  override fun onError(msg: String) {
    mOnLineLoading?.setErrorTextEx(msg)
    mOnLineLoading?.showError()
  }
  
  /**
   * The child is loaded into R.id.listMsg on the first success only; later successes just refresh
   * the controls.
   */
  override fun onSuccess() {
    mOnLineLoading?.showContent()
    upData(mMsgList.getChatInfo())
    if (!isMsgListLoaded) {
      loadRootFragment(R.id.listMsg, mMsgList)
      isMsgListLoaded = true
    }
  }
  
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.mNavBack -> {
        pop()
      }
      R.id.sendMsg -> {
        mHelper?.hookSystemBackByPanelSwitcher()
        sendTxtMsg()
      }
      R.id.issue_title -> {
        // Ignores repeat taps on the same view within 2000 ms.
        if (!DebouncingUtils.isValid("OnLineFragment-${v?.id}", 2000)) {
          return
        }
        start(IssueFragment.newInstance(Agent.getContext().getString(R.string.agent_issue_title)))
      }
      // Both buttons share one handler; upDataService picks the target state from the current chat
      // info.
      R.id.july_end_up_service, R.id.july_service_go_on -> {
        upDataService()
        isServiceChange = true
      }
      else -> {}
    }
  }
  
  /**
   * The first back press closes an open panel or keyboard; otherwise the fragment pops. The press
   * is always reported as handled.
   */
  override fun onBackPressedSupport(): Boolean {
    mHelper?.let {
      if (it.hookSystemBackByPanelSwitcher()) {
        return true
      }
    }
    pop()
    return true
  }
  
  /**
   * Callbacks are cleared so that uploads finishing later do not reach this fragment. The refresh
   * event is sticky, so a subscriber that registers afterwards still receives it.
   */
  override fun onDestroy() {
    super.onDestroy()
    mUpLoadImg?.setCallBack(null)
    mUpLoadVideo?.setCallBack(null)
    if (isServiceChange) {
      EventNotify.instance.with<String>("To_Refresh").postStickyData("")
    }
  }
  
  private fun upDataService() {
    getScope {
      // Sends state 2 when the chat info reports serviceEndUp, otherwise 1, so the same tap
      // toggles between the two.
      val s = if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1
      val rd = "/kkservingWoOrChState"
        .doPost(
          listOf(
            "work_id" to mMsgList.getChatInfo()?.work_id,
            "state" to s
          )
        )
      // A successful change refetches, which runs onSuccess and then upData to redraw the buttons.
      rd.forRequestFlowString { r ->
        if (r.isSuccess) {
          getServiceWorkOrderChatInfo()
        } else {
          ToastView.toastInfo(
            _mActivity,
            r.e?.message ?: _mActivity.getString(R.string.agent_str_not_network).tr()
          )
        }
      }
    }
  }
  
  /**
   * Whitespace-only text is still sent; only an empty field is ignored.
   */
  private fun sendTxtMsg() {
    val text = (mInputEd?.text ?: "").toString()
    if (text.isEmpty()) {
      return
    }
    mInputEd?.setText("")
    hideSoftInput()
    // Plain text is posted with content type "0".
    chatAdd("0", text)
  }
  
  private fun chatAdd(contentType: String, content: String) {
    getScope {
      // Falls back to an empty work id when the child has no chat info yet.
      val work_id = mMsgList.getChatInfo()?.work_id ?: ""
      val rd = "/kkservingWoOrChAdd"
        .doPost(
          listOf(
            "contenttype" to contentType,
            "content" to content,
            "work_id" to work_id
          )
        )
      // Both branches hide the upload overlay and collapse the panel; only success appends the
      // returned list to the child.
      rd.forRequestFlow(modelParse = ModelParse<ChatAddListBean>(ChatAddListBean::class.java)) { r ->
        if (r.isSuccess) {
          mUploadLay?.visibility = View.GONE
          mMsgList.addChatModel(r.model?.list)
          mHelper?.hookSystemBackByPanelSwitcher()
        } else {
          mUploadLay?.visibility = View.GONE
          mHelper?.hookSystemBackByPanelSwitcher()
          ToastView.toastInfo(
            _mActivity,
            r.e?.message ?: _mActivity.getString(R.string.agent_str_not_network).tr()
          )
        }
      }
    }
  }
  
  override fun onEmojiBackspaceClick() {
    val s = (mInputEd?.text ?: "").toString()
    if (s.isNotEmpty()) {
      // Drops the last code point, so an emoji outside the BMP goes whole, not half a surrogate pair.
      mInputEd?.setText(s.substring(0, s.offsetByCodePoints(s.length, -1)))
    }
  }
  
  /**
   * Appends at the end of the text regardless of the cursor position, then moves the cursor to the
   * end.
   */
  override fun onEmojiClick(emoji: Emoji) {
    val i = "${mInputEd?.text ?: ""}${emoji.unicode}"
    mInputEd?.setText(i)
    mInputEd?.setSelection(i.length)
  }
  
  /**
   * Called by the child list when its unfilled area changes; the scroll measurer reads the value
   * on each measure.
   */
  override fun setUnfilledHeight(newUnfilledHeight: Int) {
    unfilledHeight = newUnfilledHeight
  }
}
