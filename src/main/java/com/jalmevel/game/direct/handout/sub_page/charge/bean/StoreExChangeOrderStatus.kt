/*
 * Value of the status column: 0 waiting, 1 passed, 2 refused; shown as its text.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

class StoreExChangeOrderStatus(val status: Int, val text: String) {
    override fun toString(): String = text
}
