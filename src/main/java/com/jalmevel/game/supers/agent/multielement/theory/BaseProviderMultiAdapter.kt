/*
 * Routes holder creation, binding, clicks and attach/detach events to a provider chosen by view
 * type and kept in a SparseArray. The subclass's getItemType gives each position its view type.
 * onCreateDefViewHolder looks up that provider and throws if none was added; both convert
 * overloads and the click listeners look it up again by the holder's itemViewType. Providers must
 * be added before the RecyclerView creates holders. It passes layout id 0 to BaseQuickAdapter
 * because providers build the views, and it can keep an AgentFragment reference that callers
 * attach and detach.
 */
package com.jalmevel.game.supers.agent.multielement.theory

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent.multielement.adapter.MultiElementItemEntity

/**
 * 理论上支持了多元素的adapter
 * 此Adapter实现了item和ItemProvider的一一对应，就不需要做硬编码式的getItemViewType()处理了
 * 简单来说，只需要ItemProvider提供convert()方法即可
 * 此ItemProvider的集合是储存与Adapter中的
 */
abstract class BaseProviderMultiAdapter<T, H>(
    data: MutableList<T>? = null
) : BaseQuickAdapter<T, H>(0, data), LoadMoreModule where T : MultiElementItemEntity, H : BaseViewHolder {

    /**
     * Keyed by view type. With LazyThreadSafetyMode.NONE, the first access creates the array
     * without any locking.
     */
    protected open val mItemProviders: SparseArray<BaseItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) { SparseArray() }
    /**
     * Gives the provider a back-reference to this adapter. A later provider with the same
     * itemViewType overwrites the earlier entry.
     */
    fun addItemProvider(provider: BaseItemProvider<T, H>) {
        provider.adapter = this
        mItemProviders.put(provider.itemViewType, provider)
    }

    protected abstract fun getItemType(data: List<T>, position: Int): Int
    /**
     * Routes BaseQuickAdapter's view-type query to the subclass's getItemType over the current
     * data list.
     */
    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        @Suppress("UNCHECKED_CAST")
        val provider = getItemProvider(viewType) ?: throw IllegalStateException(
            "ViewType: $viewType no such provider found，" +
                    "please use addItemProvider() first!"
        )
        // The context is overwritten from the parent on every holder creation, before the provider
        // builds its holder.
        provider.context = parent.context
        val viewHolder = provider.onCreateViewHolder(parent, viewType)
        // The provider's post-creation hook runs on each new holder before that holder is returned
        // to RecyclerView.
        provider.onViewHolderCreated(viewHolder, viewType)
        return viewHolder
    }

    open fun getItemProvider(viewType: Int): BaseItemProvider<T, H>? {
        return mItemProviders.get(viewType)
    }


    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    /**
     * Installs provider child-click handlers only when no adapter-level child click listener is
     * set. If no provider exists for the type, the early return also skips the long-click setup
     * below.
     */
    protected open fun bindChildClick(viewHolder: BaseViewHolder, viewType: Int) {
        if (getOnItemChildClickListener() == null) {
            val provider =
                (getItemProvider(viewType) ?: return) as BaseItemProvider<T, BaseViewHolder>
            val childNeedClickViewIds = provider.getChildClickViewIds()
            provider.adapter = this
            for (childId in childNeedClickViewIds) {
                // Ids that are not found in the item view are skipped.
                viewHolder.itemView.findViewById<View>(childId)?.let { childView ->
                    if (!childView.isClickable) {
                        childView.isClickable = true
                    }
                    childView.setOnClickListener { v ->
                        val position = viewHolder.bindingAdapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        // The adapter position counts header rows. For example, with one header,
                        // adapter position 3 maps to data[2].
                        val p = position - headerLayoutCount
                        (provider as? BaseItemProvider<T, H>)?.onChildClick(viewHolder as H, v, data[p], p)
                    }
                }
            }
        }
        // Same rule for long clicks: provider handlers are used only without an adapter-level
        // child long-click listener.
        if (getOnItemChildLongClickListener() == null) {
            @Suppress("UNCHECKED_CAST")
            val provider =
                (getItemProvider(viewType) ?: return) as BaseItemProvider<T, BaseViewHolder>
            for (childId in provider.getChildLongClickViewIds()) {
                viewHolder.itemView.findViewById<View>(childId)?.let { childView ->
                    if (!childView.isLongClickable) {
                        childView.isLongClickable = true
                    }
                    childView.setOnLongClickListener { v ->
                        val position = viewHolder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnLongClickListener false
                        }
                        val p = position - headerLayoutCount
                        (provider as? BaseItemProvider<T, H>)?.onChildLongClick(viewHolder as H, v, data[p], p)
                            ?: false
                    }
                }
            }
        }
    }

    /**
     * The holder's itemViewType was set from getDefItemViewType. If no provider is registered for
     * it, the cast of null throws.
     */
    override fun convert(holder: H, item: T) {
        val viewType = holder.itemViewType
        @Suppress("UNCHECKED_CAST")
        val provider =
            getItemProvider(viewType) as BaseItemProvider<T, H>
        provider.convert(holder, item)
    }

    /**
     * Payload overload used for partial rebinds. It dispatches to the provider in the same way as
     * the full convert.
     */
    override fun convert(holder: H, item: T, payloads: List<Any>) {
        val viewType = holder.itemViewType
        @Suppress("UNCHECKED_CAST")
        val provider =
            getItemProvider(viewType) as BaseItemProvider<T, H>
        provider.convert(holder, item, payloads)
    }

    /**
     * The base listeners are bound first, then whole-item clicks, then child clicks. Each step
     * installs provider handlers only when the matching adapter listener is absent.
     */
    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    /**
     * The click handler reads the position at click time, not at bind time, so it follows moves
     * within the list.
     */
    protected open fun bindClick(viewHolder: H) {
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener { v ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                val p = position - headerLayoutCount
                val itemViewType = viewHolder.itemViewType
                val provider =
                    mItemProviders.get(itemViewType) as BaseItemProvider<T, H>
                // Uses the same header offset as child clicks: data index = adapter position minus
                // headerLayoutCount.
                provider.onClick(viewHolder, v, data[p], p)
            }
        }
        if (getOnItemLongClickListener() == null) {
            viewHolder.itemView.setOnLongClickListener { v ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                }
                val p = position - headerLayoutCount
                val itemViewType = viewHolder.itemViewType
                val provider =
                    mItemProviders.get(itemViewType) as BaseItemProvider<T, H>
                // The provider's return value becomes the consumed flag for the long click.
                provider.onLongClick(viewHolder, v, data[p], p)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        // Holders whose type has no provider are ignored here and on detach.
        getItemProvider(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        getItemProvider(holder.itemViewType)?.onViewDetachedFromWindow(holder)
    }


    //=====================Fragment持有========================
    private var fragment: AgentFragment? = null
    /**
     * Stores a single AgentFragment reference. Only detachFragment or attachFragment(null) clears
     * it.
     */
    open fun attachFragment(fragmentKt: AgentFragment?) {
        fragment = fragmentKt
    }
    /**
     * Read-only view of the same field that attachFragment sets.
     */
    val attachFragment: AgentFragment? get() = fragment
    fun detachFragment() {
        fragment = null
    }
    //=========================================================================

}
