/*
 * Supplies the providers that a MultiElementAdapter registers at construction; each provider's
 * itemViewType decides which entities it renders.
 */
package com.jalmevel.game.supers.agent.multielement.adapter

import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

interface MultiElementProviders<T, P> where T : MultiElementItemEntity,
                                                  P: BaseItemProvider<T, RecyclerViewHolder> {
    /**
     * 提供Provider集合
     */
    fun listItemProvider() : MutableList<P>
}
