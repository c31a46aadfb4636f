package com.jalmevel.game.supers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Holds one SmartTable. The columns handler sees each column once, when the first rows make them;
 * the selected state (empty or failed list) hides the table.
 */
public class SmartTableFrame<T> extends FrameLayout {
    private final SmartTable<T> mTable;
    private Function2<Column, String, Unit> columnsHandler;
    private Function2<Integer, Integer, Unit> viewSizeChange;
    private boolean columnsHanded = false;

    public SmartTableFrame(Context context) {
        this(context, null);
    }

    public SmartTableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTable = new SmartTable<>(context);
        addView(mTable, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColumnsHandler(Function2<Column, String, Unit> columnsHandler) {
        this.columnsHandler = columnsHandler;
    }

    public void setViewSizeChange(Function2<Integer, Integer, Unit> viewSizeChange) {
        this.viewSizeChange = viewSizeChange;
    }

    public void setTableInitExtra(Function1<SmartTable<T>, Unit> tableInitExtra) {
        tableInitExtra.invoke(mTable);
    }

    public void upTableData(List<T> list) {
        mTable.setData(list);
        handColumns();
    }

    public void addTableData(List<T> list, boolean isFoot) {
        mTable.addData(list, isFoot);
        handColumns();
    }

    private void handColumns() {
        if (columnsHanded || mTable.getColumns().isEmpty()) {
            return;
        }
        columnsHanded = true;
        for (Column column : mTable.getColumns()) {
            if (columnsHandler != null) {
                columnsHandler.invoke(column, column.getColumnName());
            }
        }
        mTable.invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mTable.setVisibility(selected ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewSizeChange != null) {
            viewSizeChange.invoke(w, h);
        }
    }
}
