// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, not served): a column read from one field of the row class.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;

public class Column<T> {
    private final Field field;
    private final int id;
    private String columnName;
    private IDrawFormat<T> drawFormat;

    /**
     * Takes a reflected Field directly, whereas SmartTable's Column is built from a column name
     * and a field-name string.
     */
    public Column(Field field, int id, String columnName) {
        this.field = field;
        this.id = id;
        this.columnName = columnName;
        field.setAccessible(true);
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat;
    }

    @SuppressWarnings("unchecked")
    public T getValue(Object row) {
        try {
            return (T) field.get(row);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
