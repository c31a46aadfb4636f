/*
 * An adapter whose view types come from the entities themselves, with one provider per type. At
 * construction, it registers every provider that the delegated MultiElementProviders lists. It
 * also holds an optional LifecycleOwner for callers to read back, and can empty its list.
 */
package com.jalmevel.game.supers.agent.multielement.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider
import com.jalmevel.game.supers.agent.multielement.theory.BaseProviderMultiAdapter

/**
 * Providers come from the delegated MultiElementProviders and are registered once, at
 * construction.
 */
abstract class MultiElementAdapter<T, P>(
    mProviders: MultiElementProviders<T, P>,
    mData: MutableList<T>? = null
) : BaseProviderMultiAdapter<T, RecyclerViewHolder>(mData),
    MultiElementProviders<T, P> by mProviders
        where T : MultiElementItemEntity, P : BaseItemProvider<T, RecyclerViewHolder> {

    // Runs after the base constructor. addItemProvider keys each provider by its itemViewType, so
    // if two listed providers share a type, the later one replaces the earlier.
    init {
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }
    }

    // An entity whose itemType has no registered provider makes onCreateDefViewHolder throw when a
    // holder is created for it.
    override fun getItemType(data: List<T>, position: Int): Int = data[position].itemType

    open fun getAttachedRecyclerView() : RecyclerView = super.recyclerView


    private var lifecycleOwner: LifecycleOwner? = null

    open fun getLifecycleOwner(): LifecycleOwner? = lifecycleOwner

    open fun addLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    // Empties the backing list in place, then notifies a full data change.
    open fun clears() {
        data.clear()
        notifyDataSetChanged()
    }
}
