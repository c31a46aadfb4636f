/*
 * Lazily created, process-wide singleton holding the shared PlayConsBean; config stays null until
 * a caller assigns it.
 */
package com.jalmevel.game.supers.models

class AgentConsHolder private constructor() {
    var config:PlayConsBean? = null
    companion object{
        private var mHolder : AgentConsHolder? = null
        val instance:AgentConsHolder get() {
            var holder = mHolder
            if (holder!=null) return holder
            holder = AgentConsHolder()
            mHolder = holder
            return holder
        }
    }

}
