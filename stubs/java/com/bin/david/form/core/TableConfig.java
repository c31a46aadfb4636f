// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, not served): table settings and paints.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.format.grid.BaseGridFormat;

public class TableConfig {
    private boolean fixedXSequence;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Keeps the title row in place while the rows scroll. */
    public TableConfig setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
        return this;
    }

    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    public TableConfig setTableGridFormat(BaseGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat;
        return this;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public Paint getPaint() {
        return paint;
    }
}
