/*
 * Popup listing saved accounts, with the chosen account shown in a header, that lets the player
 * pick or delete an entry; either action dismisses the popup. Callers fill mLs and may set
 * selectedItemPosition before showing it, then read the two position fields after dismissal.
 */
package com.jalmevel.game.direct.gamer_login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.jalmevel.game.R
import com.jalmevel.game.supers.models.AuthUser

/**
 * Results are left in selectedItemPosition and deletedItemPosition, where -1 means no choice was
 * made.
 */
class HistoryAccountPop(context: Context) : AttachPopupView(context),
    AdapterView.OnItemClickListener {
    private var tv_username: TextView? = null
    private var mListView: ListView? = null
    /**
     * Must be set before onCreate for the header to show that account; an out-of-range value
     * leaves the header unchanged.
     */
    var selectedItemPosition = -1
    var deletedItemPosition: Int = -1
    /**
     * Used directly as the adapter's backing list, so deletions made in the popup also remove
     * entries from this list.
     */
    var mLs: MutableList<AuthUser> = mutableListOf()
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null

    override fun getImplLayoutId(): Int {
        return R.layout.pop_history_account_ls
    }

    override fun onCreate() {
        super.onCreate()
        mListView = findViewById(R.id.mListView)
        tv_username = findViewById(R.id.tv_username)
        if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size) {
            tv_username?.text = mLs[selectedItemPosition].user
        }
        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            getContext(),
            R.layout.agent_login_option_item,
            R.id.login_oi_tv, mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val login_oi_tv = view.findViewById<TextView>(R.id.login_oi_tv)
                // A null user name shows as empty text instead of the adapter's default toString()
                // rendering.
                login_oi_tv.text = mLs[position].user ?: ""
                view.findViewById<View>(R.id.img_login_delete).setOnClickListener {
                    // The position is captured on each bind, so the delete icon removes the row
                    // currently shown there.
                    onDelete(position);
                }
                return view
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    private fun onDelete(position: Int) {
        // The index is recorded after removal, so it refers to the list as it was before: deleting
        // the third entry stores 2, while mLs no longer holds that entry.
        mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        this.deletedItemPosition = position;
        dismiss()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        selectedItemPosition = position
        dismiss()
    }

}
