/*
 * Stores a Signal column as TEXT. Gson serializes the value, wraps it in a JsonType with its
 * concrete class's canonical name, and serializes that wrapper. fromSql reverses this, loading the
 * recorded class with Class.forName so the concrete Signal subclass is rebuilt.
 */
package com.ralnonex.data.lib.db.converter;

import android.util.Log;

import com.google.gson.Gson;
import com.ralnonex.data.lib.model.JsonType;
import com.ralnonex.sce.lib.model.signal.Signal;
import com.turbomanage.storm.api.Converter;
import com.turbomanage.storm.types.TypeConverter;

/**
 *  JSON Converter for Signal class
 */
@Converter(bindType = TypeConverter.BindType.STRING,
           forTypes = Signal.class,
           sqlType = TypeConverter.SqlType.TEXT)
public class ExtractedSignalConverter extends TypeConverter<Signal, String>  {

    /**
     * Shared instance; each call builds its own Gson, so no state is kept between calls.
     */
    public static final ExtractedSignalConverter GET = new ExtractedSignalConverter();
    private static final String TAG = ExtractedSignalConverter.class.getSimpleName();

    @Override
    public String toSql(final Signal javaValue) {
        // Null is stored as SQL NULL and read back as null.
        if (javaValue == null) {
            return null;
        } else {
            Gson gson = new Gson();
            String jsonData = gson.toJson(javaValue);
            JsonType jsonType = new JsonType(jsonData, javaValue.getClass().getCanonicalName());
            return gson.toJson(jsonType);
        }
    }

    @Override
    public Signal fromSql(final String sqlValue) {
        Signal signal = null;
        if (sqlValue != null) {
            Gson gson = new Gson();
            JsonType jsonType = gson.fromJson(sqlValue, JsonType.class);
            if (jsonType != null) {
                try {
                    // If the recorded class cannot be loaded, the error is logged and null is
                    // returned.
                    signal = (Signal) gson.fromJson(jsonType.getJson(), Class.forName(jsonType.getType()));
                } catch (ClassNotFoundException ex) {
                    Log.e(TAG, "Could not convert " + TAG + " = " + ex.getMessage());
                }
            }
        }
        return signal;
    }

    @Override
    public String fromString(final String strValue) {
        return strValue;
    }
}
