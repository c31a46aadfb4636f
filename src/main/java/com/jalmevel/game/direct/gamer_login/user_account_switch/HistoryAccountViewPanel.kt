/*
 * Embedded panel version of the saved-account list. Subclasses supply the accounts and the
 * preselected index, and the host reacts through onAction for a tap and onItemDeleteAction for a
 * delete. Unlike the popup, the panel does not close itself after either action, and it copies the
 * accounts into its own private list rather than exposing them.
 */
package com.jalmevel.game.direct.gamer_login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.jalmevel.game.R
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.views.possess.NeoPanel

abstract class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), AdapterView.OnItemClickListener {
    private var tv_username: TextView? = null
    private var mListView: ListView? = null
    private val mLs: MutableList<AuthUser> = mutableListOf()
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * Receives the tapped row index; the panel stays visible afterwards.
     */
    var onAction :((pos:Int) -> Unit)?=null
    var onItemDeleteAction : ((pos:Int) -> Unit)?= null
    /**
     * Applied as the layout width; the default of -1 equals MATCH_PARENT.
     */
    var mViewWidth =-1
    var mViewHeight =-1

    override fun getLayoutId(): Int {
        return R.layout.agent_history_account_view_holder
    }

    override fun initView() {
        tv_username = mContentView?.findViewById(R.id.tv_username)
        mListView = mContentView?.findViewById(R.id.mListView)

        // onAccountList() and selectedItemPosition() are called here, so a subclass must be able
        // to answer them by the time initView runs.
        mLs.addAll(onAccountList())
        val selectedItemPosition = selectedItemPosition()
        // An index outside the range 0 until the list size leaves the header text unchanged.
        if(selectedItemPosition>=0 && selectedItemPosition < mLs.size){
            tv_username?.text = mLs[selectedItemPosition].user
        }
        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            mContext,
            R.layout.agent_login_option_item,
            R.id.login_oi_tv, mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup ): View {
                val view = super.getView(position, convertView, parent)
                val login_oi_tv = view.findViewById<TextView>(R.id.login_oi_tv)
                // A null name renders as empty text.
                login_oi_tv.text = mLs[position].user ?: ""
                val mImgLoginDelete = view.findViewById<View>(R.id.img_login_delete)
                mImgLoginDelete.setOnClickListener {
                    onDelete(position);
                }
                return view
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    abstract fun onAccountList(): List<AuthUser> ;
    abstract fun selectedItemPosition(): Int ;

    private fun onDelete(position: Int) {
        // Removing through the adapter also removes the entry from mLs, which backs it, and
        // refreshes the list; the callback then receives the index the row had before removal.
        mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        onItemDeleteAction?.invoke(position)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            // The height always wraps content; only the width can be configured.
            it.width = mViewWidth
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        onAction?.invoke(position)
    }

}
