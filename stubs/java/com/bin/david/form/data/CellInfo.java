// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, not served): one cell handed to the formats.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public T data;
    public int row;
    public Column<T> column;
    public String value;
}
