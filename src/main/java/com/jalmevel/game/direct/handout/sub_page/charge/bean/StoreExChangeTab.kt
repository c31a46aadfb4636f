/*
 * Table row of the recharge record list; the column ids order the columns, 5 is the status.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.bin.david.form.annotation.SmartColumn
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent

class StoreExChangeTab {
    /**
     * getColumnTitle maps these same ids to header strings, so a new column needs both an id here
     * and a branch there.
     */
    @SmartColumn(id = 1)
    var order: String? = null

    @SmartColumn(id = 2)
    var time: String? = null

    @SmartColumn(id = 3)
    var type: String? = null

    @SmartColumn(id = 4)
    var money: String? = null

    @SmartColumn(id = 5)
    var status: StoreExChangeOrderStatus? = null

    companion object {
        /**
         * Builds one row per server order, copying the strings unchanged; a null status_name gives
         * the status cell an empty text.
         */
        @JvmStatic
        fun create(bean: StoreExChangeBean): StoreExChangeTab = StoreExChangeTab().also {
            it.order = bean.order_sn
            it.time = bean.add_time
            it.type = bean.transfer_name
            it.money = bean.money
            it.status = StoreExChangeOrderStatus(bean.status, bean.status_name ?: "")
        }

        /**
         * Ids 1 to 4 get their own titles; 5 and any other id get the status title.
         */
        @JvmStatic
        fun getColumnTitle(id: Int): String = Agent.getContext().getString(
            when (id) {
                1 -> R.string.agent_exchange_column_order
                2 -> R.string.agent_exchange_column_time
                3 -> R.string.agent_exchange_column_type
                4 -> R.string.agent_exchange_column_money
                else -> R.string.agent_exchange_column_status
            }
        )
    }
}
