// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, not served): draws the content of one cell.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;

public interface IDrawFormat<T> {
    void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config);
}
