package com.jalmevel.game.supers.agent.multielement.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Marker for entities these adapters render; each entity's itemType selects its provider.
 */
interface MultiElementItemEntity : MultiItemEntity
