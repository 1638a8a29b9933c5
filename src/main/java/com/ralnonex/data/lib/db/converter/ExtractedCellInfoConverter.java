/*
 * Stores a Cell column as TEXT. It serializes the cell with Gson inside a JsonType that also
 * records the concrete class name, so reading back rebuilds the actual Cell subclass rather than
 * the declared type.
 */
package com.ralnonex.data.lib.db.converter;

import android.util.Log;

import com.google.gson.Gson;
import com.ralnonex.data.lib.model.JsonType;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.turbomanage.storm.api.Converter;
import com.turbomanage.storm.types.TypeConverter;

/**
 *  JSON Converter for Cell class
 */
@Converter(bindType = TypeConverter.BindType.STRING,
           forTypes = Cell.class,
           sqlType = TypeConverter.SqlType.TEXT)
public class ExtractedCellInfoConverter extends TypeConverter<Cell, String>  {

    /**
     * Shared instance; each call builds its own Gson, so no state is kept between calls.
     */
    public static final ExtractedCellInfoConverter GET = new ExtractedCellInfoConverter();
    private static final String TAG = ExtractedCellInfoConverter.class.getSimpleName();

    @Override
    public String toSql(final Cell javaValue) {
        // Null maps to SQL NULL, and fromSql maps a null column back to null.
        if (javaValue == null) {
            return null;
        } else {
            Gson gson = new Gson();
            String jsonData = gson.toJson(javaValue);
            // The outer JSON carries the inner JSON string plus the class's canonical name, which
            // fromSql passes to Class.forName.
            JsonType jsonType = new JsonType(jsonData, javaValue.getClass().getCanonicalName());
            return gson.toJson(jsonType);
        }
    }

    @Override
    public Cell fromSql(final String sqlValue) {
        Cell cell = null;
        if (sqlValue != null) {
            Gson gson = new Gson();
            JsonType jsonType = gson.fromJson(sqlValue, JsonType.class);
            // A wrapper that fails isValid, or a name Class.forName cannot load, leaves the result
            // null; the load failure is only logged.
            if (jsonType != null && jsonType.isValid()) {
                try {
                    cell = (Cell) gson.fromJson(jsonType.getJson(), Class.forName(jsonType.getType()));
                } catch (ClassNotFoundException ex) {
                    Log.e(TAG, "Could not convert " + TAG + " = " + ex.getMessage());
                }
            }
        }
        return cell;
    }

    @Override
    public String fromString(final String strValue) {
        return strValue;
    }
}
