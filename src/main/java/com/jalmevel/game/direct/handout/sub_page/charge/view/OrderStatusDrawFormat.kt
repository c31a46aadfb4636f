/*
 * Draws the order status text in the colour of its state.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.format.draw.IDrawFormat
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeOrderStatus

class OrderStatusDrawFormat : IDrawFormat<StoreExChangeOrderStatus> {
    override fun draw(c: Canvas, rect: Rect, cellInfo: CellInfo<StoreExChangeOrderStatus>, config: TableConfig) {
        // Cells with no data are left blank.
        val status = cellInfo.data ?: return
        // The paint belongs to the table config and is changed in place, so its fill style, centre
        // alignment and color stay set after this call.
        val paint = config.paint
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        // Only 1 and 2 have their own colors; 0 and any other value use the waiting color.
        paint.color = ContextCompat.getColor(
            Agent.getContext(), when (status.status) {
                1 -> R.color.agent_exchange_status_passed
                2 -> R.color.agent_exchange_status_refused
                else -> R.color.agent_exchange_status_waiting
            }
        )
        val fm = paint.fontMetrics
        // Ascent is negative and descent positive, so subtracting their half-sum centres the
        // glyphs vertically; with ascent -30 and descent 8 the baseline sits 11 px below the cell
        // centre.
        c.drawText(status.text, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint)
    }
}
