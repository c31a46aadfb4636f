// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, not served): draws rows of @SmartColumn fields as a table.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final List<T> data = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final Rect rect = new Rect();
    private final float density = getResources().getDisplayMetrics().density;
    private final int rowHeight = (int) (40 * density);
    private float lastY;
    private int offsetY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        config.getPaint().setTextSize(13 * density);
    }

    public TableConfig getConfig() {
        return config;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows; the columns are made once, from the first row's annotated fields. */
    public void setData(List<T> rows) {
        data.clear();
        offsetY = 0;
        addData(rows, true);
    }

    /** Appends rows at the end (isFoot) or at the top. */
    public void addData(List<T> rows, boolean isFoot) {
        if (columns.isEmpty() && !rows.isEmpty()) {
            buildColumns(rows.get(0).getClass());
        }
        data.addAll(isFoot ? data.size() : 0, rows);
        invalidate();
    }

    private void buildColumns(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            SmartColumn smartColumn = field.getAnnotation(SmartColumn.class);
            if (smartColumn != null) {
                columns.add(new Column<>(field, smartColumn.id(), smartColumn.name()));
            }
        }
        Collections.sort(columns, (a, b) -> a.getId() - b.getId());
    }

    private int contentHeight() {
        return rowHeight * (data.size() + 1);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return offsetY;
    }

    private void scrollRows(int dy) {
        offsetY = Math.max(0, Math.min(offsetY + dy, contentHeight() - getHeight()));
        invalidate();
    }

    /**
     * Only vertical drags move the rows in this stub; the library's table can also be dragged
     * sideways and zoomed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollRows((int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Widths from the widest text of each column, stretched to fill the view. */
    private int[] columnWidths() {
        Paint paint = config.getPaint();
        int[] widths = new int[columns.size()];
        int total = 0;
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            float w = paint.measureText(String.valueOf(column.getColumnName()));
            for (T row : data) {
                w = Math.max(w, paint.measureText(String.valueOf(column.getValue(row))));
            }
            widths[i] = (int) (w + 24 * density);
            total += widths[i];
        }
        int extra = getWidth() - total;
        for (int i = 0; i < widths.length && extra > 0; i++) {
            widths[i] += extra / widths.length;
        }
        return widths;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (columns.isEmpty()) {
            return;
        }
        Paint paint = config.getPaint();
        int[] widths = columnWidths();
        int top = -offsetY;
        for (int r = 0; r < data.size(); r++) {
            int left = 0;
            for (int c = 0; c < columns.size(); c++) {
                Column column = columns.get(c);
                Object value = column.getValue(data.get(r));
                CellInfo cellInfo = new CellInfo();
                cellInfo.data = value;
                cellInfo.row = r;
                cellInfo.column = column;
                cellInfo.value = String.valueOf(value);
                rect.set(left, top + rowHeight * (r + 1), left + widths[c], top + rowHeight * (r + 2));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                if (column.getDrawFormat() != null) {
                    column.getDrawFormat().draw(canvas, rect, cellInfo, config);
                } else {
                    drawText(canvas, cellInfo.value, rect, paint);
                }
                paint.setColor(Color.LTGRAY);
                config.getTableGridFormat().drawContentGrid(canvas, c, r, rect, cellInfo, paint);
                left += widths[c];
            }
        }
        // title row stays at the top of the visible area
        int left = 0;
        paint.setColor(Color.rgb(238, 238, 238));
        canvas.drawRect(0, 0, getWidth(), rowHeight, paint);
        paint.setColor(Color.BLACK);
        for (int c = 0; c < columns.size(); c++) {
            rect.set(left, 0, left + widths[c], rowHeight);
            drawText(canvas, columns.get(c).getColumnName(), rect, paint);
            left += widths[c];
        }
    }

    private void drawText(Canvas canvas, String text, Rect rect, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text == null ? "" : text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
