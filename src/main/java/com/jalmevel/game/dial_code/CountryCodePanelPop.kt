package com.jalmevel.game.dial_code

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.lxj.xpopup.core.CenterPopupView

/**
 * The country picker of the phone forms: lists the dial codes, marks the current one and hands the
 * picked country to callback.
 */
class CountryCodePanelPop(context: Context) : CenterPopupView(context) {
    /** Width of the list, in px; 0 leaves the popup's own width. */
    var w: Int = 0
    /** Offset of the list from the top of the popup, in px. */
    var anchorHeight: Int = 0
    var mCurrentCountryCode: CountryCodeV2? = null
    var callback: ((CountryCodeV2) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.agent_country_code_pop

    override fun getMaxWidth(): Int = if (w > 0) w else super.getMaxWidth()

    override fun onCreate() {
        super.onCreate()
        val ls = CountryUtils.countryList(Agent.local())
        val listView = findViewById<ListView>(R.id.mCountryList)
        listView.setPadding(0, anchorHeight / 2, 0, 0)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(context, R.layout.agent_country_code_item, R.id.country_code_tv,
            ls.map { "${it.nameLocal}  ${it.dialCode}" })
        val current = ls.indexOfFirst { it.code == mCurrentCountryCode?.code }
        if (current >= 0) {
            listView.setItemChecked(current, true)
            listView.setSelection(current)
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            callback?.invoke(ls[position])
            dismiss()
        }
    }
}
